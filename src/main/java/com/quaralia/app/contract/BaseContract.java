package com.quaralia.app.contract;

/**
 * The data source role that other contracts build on (ModuleSearchContract.ModuleDataSource).
 */
public interface BaseContract {

    /**
     * Empty role: data sources implement it so they can be handled as one kind.
     */
    interface DataSource {
    }
}
