/*
 * Tracks the page to request next, starting at 1, with fixed page size.
 */
package io.github.alravan.CnbetaReader.fragments;

public final class Pager {
    int perPage;
    int pageNumber = 1;

    public Pager(int perPage) {
        this.perPage = perPage;
    }

    public int nextPage() {
        return pageNumber++;
    }
}
