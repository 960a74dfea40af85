/*
 * One page of TransactionDto items, together with the page size reported with them.
 */
package com.tordafen.odisia.broker.api.transaction;

import java.util.List;

public class TransactionListDto {

    private List<TransactionDto> items;

    private int pageSize;

    public List<TransactionDto> getItems() {
        return items;
    }

    public int getPageSize() {
        return pageSize;
    }
}
