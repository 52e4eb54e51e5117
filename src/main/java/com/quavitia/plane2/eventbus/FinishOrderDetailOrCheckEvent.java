/*
 * Carries one public flag, false until a holder sets it.
 */
package com.quavitia.plane2.eventbus;

public class FinishOrderDetailOrCheckEvent {
	public boolean isFinish = false;// 是否已经结束界面了
}
