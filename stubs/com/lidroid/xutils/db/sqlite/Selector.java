// Stand-in for xUtils 2's Selector: a query on one entity class for DbUtils.findFirst/findAll,
// built as from(Class).where(...).and(...).orderBy(...). Values are kept as bound arguments.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {
    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<String> whereArgs = new ArrayList<String>();
    private final StringBuilder orderBy = new StringBuilder();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        return addCondition(columnName, op, value);
    }

    public Selector and(String columnName, String op, Object value) {
        return addCondition(columnName, op, value);
    }

    public Selector orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy.append(orderBy.length() == 0 ? " ORDER BY " : ", ")
                .append(quote(columnName)).append(desc ? " DESC" : " ASC");
        return this;
    }

    /** Used by DbUtils: the entity class this query reads. */
    public Class<?> getEntityType() {
        return entityType;
    }

    /** Used by DbUtils: the " WHERE ... ORDER BY ..." text; its arguments go to args. */
    public String toSqlTail(List<String> args) {
        args.addAll(whereArgs);
        return where.toString() + orderBy.toString();
    }

    private Selector addCondition(String columnName, String op, Object value) {
        if (!"=".equals(op)) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        where.append(where.length() == 0 ? " WHERE " : " AND ").append(quote(columnName)).append(" = ?");
        whereArgs.add(toArg(value));
        return this;
    }

    /** A value as SQLite compares it with a column: booleans as 1/0. */
    public static String toArg(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        return String.valueOf(value);
    }

    static String quote(String columnName) {
        if (columnName == null || !columnName.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("bad column name: " + columnName);
        }
        return "\"" + columnName + "\"";
    }
}
