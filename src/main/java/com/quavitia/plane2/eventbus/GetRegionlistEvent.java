/*
 * Flattens the three-level region map in the response data into TableRegion rows: top-level keys
 * become level 1, their keys level 2 with the parent's name, and entries of nested maps level 3.
 * Numeric leaves become integer region codes, and each parent row is added before its children.
 */
package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.TableRegion;

import java.util.ArrayList;
import java.util.Map;

/**
 * 获取地区列表
 */
public class GetRegionlistEvent extends BaseResponseBean<Map<String, Map<String, Object>>> {
	/**
	 * Kept across calls and never cleared, so a second resolveResponse call appends every row
	 * again.
	 */
	ArrayList<TableRegion> list;

	public ArrayList<TableRegion> resolveResponse() {
		if (list == null)
			list = new ArrayList<>();
		for (Map.Entry<String, Map<String, Object>> dataQu : getData().entrySet()) {
			TableRegion qu = new TableRegion();
			qu.setName(dataQu.getKey());
			qu.setLevel(1);
			list.add(qu);
			String quName = qu.getName();
			for (Map.Entry<String, Object> dataSheng : dataQu.getValue().entrySet()) {
				TableRegion sheng = new TableRegion();
				sheng.setLevel(2);
				sheng.setParentName(quName);
				sheng.setName(dataSheng.getKey());
				list.add(sheng);
				String shengName = sheng.getName();
				// dataSheng.getValue() 是Double 和 Map
				if (dataSheng.getValue() instanceof Double) {
					// Untyped JSON numbers arrive as Double, so 110000.0 becomes the code
					// "110000".
					sheng.setRegionCode(((Double) dataSheng.getValue()).intValue() + "");
				} else if (dataSheng.getValue() instanceof Map) {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) dataSheng.getValue();
					for (Map.Entry<String, Object> dataShi : map.entrySet()) {
						TableRegion shi = new TableRegion();
						shi.setLevel(3);
						shi.setParentName(shengName);
						shi.setName(dataShi.getKey());
						// A city value that is not a Double throws ClassCastException.
						shi.setRegionCode(((Double) (dataShi.getValue())).intValue() + "");
						list.add(shi);
					}
				}
			}
		}
		return list;
	}
}
