/*
 * Describes the module_entry table: its name, column names, create and drop statements, and the
 * column list used for queries. It also holds one row's four values, which ModuleDao writes.
 */
package cn.com.cyvonex.libs.hybooster.mapping;

/**
 * 存储模块信息的表
 *
 */
final class ModuleEntry implements IDataBaseEntry {
    static final String TABLE_NAME = "module_entry";

    /**
     * 模块名称
     */
    static final String COLUMN_MODULE_NAME = "module_name";
    /**
     * 模块版本号
     */
    static final String COLUMN_MODULE_VERSION = "module_version";
    /**
     * 模块基础线上访问路径
     */
    static final String COLUMN_MODULE_BASE_URL = "module_base_url";
    /**
     * 模块基础静态访问路径
     */
    static final String COLUMN_MODULE_STATIC_URL = "module_base_static_url";

    /**
     * All four columns are text with no key or unique constraint, so one row per module depends on
     * ModuleDao deleting before it inserts.
     */
    static final String SQL_CREATE_MODULE_ENTRY =
            String.format("create table %s (%s text,%s text,%s text,%s text)", TABLE_NAME,
                    COLUMN_MODULE_NAME,
                    COLUMN_MODULE_VERSION,
                    COLUMN_MODULE_BASE_URL,
                    COLUMN_MODULE_STATIC_URL
                    );

    static final String SQL_DELETE_MODULE_ENTRY =
            String.format("drop table if exists %s", TABLE_NAME);

    /**
     * Listed in the order of the create statement; DaoCenter finds each index by name, so the
     * order does not affect reading.
     */
    static final String[] COLUMN_ALL = {
            COLUMN_MODULE_NAME,
            COLUMN_MODULE_VERSION,
            COLUMN_MODULE_BASE_URL,
            COLUMN_MODULE_STATIC_URL
    };

    /**
     * 模块名称
     */
    String moduleName;
    /**
     * 模块版本号
     */
    String moduleVersion;
    /**
     * 模块基础线上访问路径
     */
    String moduleBaseUrl;
    /**
     * 模块基础静态访问路径
     */
    String moduleBaseStaticUrl;

    /**
     * Values are kept as given, so a null becomes a null column value when ModuleDao puts it into
     * ContentValues.
     */
    ModuleEntry(String moduleName, String moduleVersion, String moduleBaseUrl, String moduleBaseStaticUrl) {
        this.moduleName = moduleName;
        this.moduleVersion = moduleVersion;
        this.moduleBaseUrl = moduleBaseUrl;
        this.moduleBaseStaticUrl = moduleBaseStaticUrl;
    }

}
