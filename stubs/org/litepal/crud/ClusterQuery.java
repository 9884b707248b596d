package org.litepal.crud;

import java.util.List;

/**
 * Stand-in for LitePal's (1.x) query builder, which is not served: the order the rows of
 * {@link #find} come in.
 */
public class ClusterQuery {
    private String orderBy;

    ClusterQuery() {
    }

    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, null, null, orderBy, null);
    }
}
