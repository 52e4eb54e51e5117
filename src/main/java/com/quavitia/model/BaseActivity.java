package com.quavitia.model;

import android.os.Handler;
import android.view.View;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxActivity;
import com.quavitia.core.download.DownloadInfo;
import com.quavitia.core.query.QueryResponse;

/**
 * Base of the screens that keep their data in a KxActModel: the model and loading view come from
 * createModel/createPresenter and createLoadingView, and the KxActivity callbacks reach the
 * subclasses under the names they override.
 */
public abstract class BaseActivity extends KxActivity {

    /** The model of this screen; createPresenter is asked when this gives none. */
    protected KxActModel createModel() {
        return null;
    }

    protected KxActModel createPresenter() {
        return null;
    }

    @Override
    protected KxActModel createActModel() {
        KxActModel model = createModel();
        return model != null ? model : createPresenter();
    }

    /** The view shown while loading. */
    protected View createLoadingView() {
        return null;
    }

    @Override
    protected View createLoadView() {
        return createLoadingView();
    }

    public KxActModel getModel() {
        return getActModel();
    }

    public KxActModel getPresenter() {
        return getActModel();
    }

    public Handler getUiHandler() {
        return getHandler();
    }

    public void setLoadingMessage(String message) {
        showLoadingMessage(message);
    }

    public void showLoadingView() {
        showLoading();
    }

    public void hideLoadingView() {
        hideLoading();
    }

    public void showLoadView() {
        showLoading();
    }

    public void hideLoadView() {
        hideLoading();
    }

    /** The content is shown again when loading ends or fails. */
    public void showContentView() {
        hideLoading();
    }

    public void handleLoadError() {
        hideLoading();
    }

    protected void updateViews() {
    }

    public boolean isDefaultLoadingEnabled() {
        return true;
    }

    public boolean isHideLoadingScreen() {
        return false;
    }

    // The model is ready.
    @Override
    public void onActModelReady(KxActModel model) {
        onModelChanged(model);
        onModelUpdated(model);
        onDataLoaded(model);
        attachModel(model);
        attachPresenter(model);
        setModel(model);
        setDownloadListener(model);
    }

    public void onModelChanged(KxActModel model) {
    }

    public void onModelUpdated(KxActModel model) {
    }

    public void onDataLoaded(KxActModel model) {
    }

    public void attachModel(KxActModel model) {
    }

    public void attachPresenter(KxActModel model) {
    }

    public void setModel(KxActModel model) {
    }

    public void setDownloadListener(KxActModel model) {
    }

    // A query answered.
    @Override
    public void onQueryResult(QueryResponse response) {
        onQueryFinished(response);
        onQueryComplete(response);
    }

    public void onQueryFinished(QueryResponse response) {
    }

    public void onQueryComplete(QueryResponse response) {
    }

    // A message from the model.
    @Override
    public void onStringEvent(String message) {
        onRequestSent(message);
        onQueryStart(message);
        onRequestError(message);
        onLoadError(message);
    }

    public void onRequestSent(String message) {
    }

    public void onQueryStart(String message) {
    }

    public void onRequestError(String message) {
    }

    public void onLoadError(String message) {
    }

    // An image arrived.
    @Override
    public void onImageLoaded(String loadFlag) {
        onMessageResult(loadFlag);
    }

    public void onMessageResult(String loadFlag) {
    }

    // A download finished.
    @Override
    public void onDownloadFinish(DownloadInfo info) {
        onDownloadEvent(info);
        onDownloadSuccess(info);
    }

    public void onDownloadEvent(DownloadInfo info) {
    }

    public void onDownloadSuccess(DownloadInfo info) {
    }

    /** Shows the loading view with this message. */
    public void showLoading(String message) {
        showLoadingMessage(message);
    }
}
