/*
 * Callback contract between the find bar and the page being searched; it holds no state itself.
 */
package com.tormetra.publiccode.search;

/**
 * A find-in-page session: the find bar reports typed text and its buttons (1 previous, 2 next,
 * 3 clear, 4 close) to it.
 */
public interface FindRequest {
    void findAll(String text);

    void onFindAction(int action);
}
