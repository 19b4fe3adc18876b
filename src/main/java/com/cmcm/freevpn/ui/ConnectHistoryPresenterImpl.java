/*
 * Holds a view and a model and adds no logic: start loads the days from the model on the calling
 * thread and passes them straight to the view, and showRecord forwards the chosen day unchanged.
 */
package com.cmcm.freevpn.ui;

import com.cmcm.freevpn.ui.contract.ConnectHistoryContract;

/**
 * Loads the days from the model into the view, and shows the sessions of the day picked on the
 * chart.
 */
public class ConnectHistoryPresenterImpl implements ConnectHistoryContract.ConnectHistoryPresenter {
    private final ConnectHistoryContract.ConnectHistoryView view;
    private final ConnectHistoryModel model;

    public ConnectHistoryPresenterImpl(ConnectHistoryContract.ConnectHistoryView view, ConnectHistoryModel model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void start() {
        view.onHistoryLoaded(model.loadDays());
    }

    @Override
    public void showRecord(ConnectHistoryContract.ConnectRecord day) {
        view.showRecord(day);
    }
}
