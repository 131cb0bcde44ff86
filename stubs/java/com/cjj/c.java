// Stand-in for MaterialRefreshLayout 1.3.0 com.cjj.MaterialRefreshListener under its shrunk class name c (ChatActivity names it so).
package com.cjj;

/** The same listener as {@link MaterialRefreshListener}, under the name ChatActivity uses. */
public abstract class c extends MaterialRefreshListener {
}
