// Stand-in for LitePal 3.x (org.litepal), which the registry does not serve: a query being built
// (where clause and arguments, order), run by find.
package org.litepal;

import java.util.List;

public class FluentQuery {
    private final String[] conditions;
    private String orderBy;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public FluentQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return LitePal.store().find(modelClass, conditions, orderBy);
    }
}
