/*
 * Describes the router_entry table, which holds one row per route: the module name, the origin URL
 * the page requests, and the local target URL. All three columns are text with no key. It supplies
 * the create and drop statements and the column list that DaoCenter's query reads.
 */
package cn.com.cyvonex.libs.hybooster.mapping;

/**
 * 存储路由跳转的表
 *
 */
final class RouterEntry implements IDataBaseEntry {
    static final String TABLE_NAME = "router_entry";
    /**
     * 模块名
     */
    static final String COLUMN_MODULE_NAME = "module_name";
    /**
     * 路由原请求地址，前端请求地址
     */
    static final String COLUMN_ORIGIN_URL = "origin_url";
    /**
     * 路由映射地址，本地地址
     */
    static final String COLUMN_TARGET_URL = "target_url";

    static final String SQL_CREATE_ROUTER_TABLE =
            String.format("create table %s (%s text,%s text,%s text)", TABLE_NAME,
                    COLUMN_MODULE_NAME,
                    COLUMN_ORIGIN_URL,
                    COLUMN_TARGET_URL
                    );

    static final String SQL_DELETE_ROUTER_TABLE =
            String.format("drop table if exists %s", TABLE_NAME);

    static final String[] COLUMN_ALL = {
            COLUMN_MODULE_NAME,
            COLUMN_ORIGIN_URL,
            COLUMN_TARGET_URL
    };
}
