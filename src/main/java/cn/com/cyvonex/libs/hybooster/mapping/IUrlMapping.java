package cn.com.cyvonex.libs.hybooster.mapping;

/**
 * Custom parser of a package's router file; set with HyBooster.setCustomUrlMapping.
 */
public interface IUrlMapping {

    RouterTable parse(String module, String version, String path);
}
