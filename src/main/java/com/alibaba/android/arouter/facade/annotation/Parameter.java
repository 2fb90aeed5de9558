package com.alibaba.android.arouter.facade.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a String parameter of a provider method that ReflectUtil fills from the route's query or extras.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Parameter {
	/**
	 * Runtime retention is needed for the annotation to be read by reflection.
	 */
	String name();
}
