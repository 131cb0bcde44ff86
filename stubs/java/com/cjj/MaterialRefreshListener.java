// Stand-in for MaterialRefreshLayout 1.3.0 com.cjj.MaterialRefreshListener (its methods under the shrunk names a, b the callers override).
package com.cjj;

/** Told when the user pulls a {@link MaterialRefreshLayout} down (refresh) or up (load more). */
public abstract class MaterialRefreshListener {
    /** onRefresh: pulled down past the trigger; end it with {@code layout.e()}. */
    public abstract void a(MaterialRefreshLayout layout);

    /** onRefreshLoadMore: pulled up past the trigger with load-more on; end it with {@code layout.f()}. */
    public void b(MaterialRefreshLayout layout) {
    }
}
