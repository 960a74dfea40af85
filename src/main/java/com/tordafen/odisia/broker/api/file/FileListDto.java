/*
 * One page of FileDto items, together with the page size reported with them.
 */
package com.tordafen.odisia.broker.api.file;

import java.util.List;

public class FileListDto {

    private List<FileDto> items;

    private int pageSize;

    public List<FileDto> getItems() {
        return items;
    }

    public int getPageSize() {
        return pageSize;
    }
}
