package cn.com.cyvonex.libs.hybooster.mapping;

/**
 * Empty: implementing it requires no methods.
 */
interface IDataBaseEntry {
}
