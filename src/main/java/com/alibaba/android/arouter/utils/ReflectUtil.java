/*
 * Turns an ARouter provider route into a call on one of the provider's own methods. invokeProvider
 * checks the route type. providerCall gets key/value pairs from readParameters and picks a
 * declared method whose name equals the "action" value and which is marked with STEE. That
 * method's parameters must all be String, each carrying a Parameter annotation, and their count
 * must match the remaining pairs. It then invokes the method with values looked up by those
 * annotation names. When nothing matches, the provider object itself is returned.
 */
package com.alibaba.android.arouter.utils;

import android.net.Uri;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Parameter;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.launcher.ARouter;

import cn.cynevel.stee.STEE;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Set;

/**
 * ReflectUtil
 *
 */

public class ReflectUtil {

	/**
	 * 调用服务组件功能
	 * @param pPostcard
	 * @return
	 */
	public static Object invokeProvider(Postcard pPostcard) {

		if (pPostcard == null) {
			return null;
		}
		RouteType routeType = pPostcard.getType();
		// Non-provider postcards come back unchanged, so the caller gets the same object it passed
		// in.
		if (routeType != RouteType.PROVIDER) {
			return pPostcard;
		}
		try {
			return providerCall(pPostcard);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 执行服务调用
	 * @param pPostcard
	 * @return
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 */
	private static Object providerCall(Postcard pPostcard) throws InvocationTargetException, IllegalAccessException {

		if (pPostcard == null) {
			return null;
		}
		Object serviceProvider = pPostcard.getProvider();
		if (serviceProvider == null) {
			return serviceProvider;
		}
		//获取路径参数
		Uri uri = pPostcard.getUri();
		if (uri == null) {
			return serviceProvider;
		}
		// A null or empty map means there is no query string and no usable all-String extras, so
		// there is nothing to dispatch on.
		HashMap<String, String> parametersMap = readParameters(pPostcard);
		if ((parametersMap == null) || (parametersMap.isEmpty())) {
			return serviceProvider;
		}

		String methodName = parametersMap.get("action");
		if (android.text.TextUtils.isEmpty(methodName)) {
			return serviceProvider;
		}
		//反射获取参数
		Class<?> serviceProviderClass = serviceProvider.getClass();
		Method[] methodList = serviceProviderClass.getDeclaredMethods();
		if ((methodList == null) || (methodList.length == 0)) {
			return serviceProvider;
		}

		// "action" itself is one of the map entries, so ?action=get&id=5 gives one passed
		// parameter.
		int passParameterCount = parametersMap.size() - 1;
		Method matchMethod = null;
		for (Method mt : methodList) {

			String currentMethodName = mt.getName();
			if (!currentMethodName.equals(methodName)) {
				continue;
			}
			// A method with the right name but without the STEE mark is never called this way.
			if (!mt.isAnnotationPresent(STEE.class)) {
				continue;
			}

			Class<?>[] parameterTypes = mt.getParameterTypes();
			int parameterCount = parameterTypes.length;
			Annotation[][] parameterAnnotations = mt.getParameterAnnotations();
			int annotationCount = parameterAnnotations.length;

			//方法无参，url param也无参
			if ((parameterCount == 0) && (passParameterCount == 0)) {
				matchMethod = mt;
				break;
			}

			//方法有参，url param长度匹配
			if ((passParameterCount != parameterCount)
					|| (parameterCount != annotationCount)
					|| (!annotationTypeVerify(parameterAnnotations))
					|| (!parameterTypeVerify(parameterTypes))) {
				// An overload whose count, annotations or types do not fit is skipped; the provider
				// itself is returned when none fits.
				continue;
			}
			matchMethod = mt;
			break;
		}
		if (matchMethod == null) {
			return serviceProvider;
		}
		Object retValue = null;
		// Here the matched method's parameter count equals passParameterCount, so zero means a
		// plain no-argument call.
		if (passParameterCount == 0) {
			retValue = matchMethod.invoke(serviceProvider);
		} else {
			Annotation[][] parameterAnnotations = matchMethod.getParameterAnnotations();
			int annotationCount = parameterAnnotations.length;
			// Slots are filled in declaration order; the Parameter name, not the order of the
			// query string, decides which value goes where, and a name missing from the map yields
			// null.
			Object[] realParameters = new String[annotationCount];

			int count = 0;
			for (Annotation[] items : parameterAnnotations) {
				int itemsLen = items.length;
				for (int i = 0; i < itemsLen; i++) {
					Annotation tag = items[i];
					if (tag instanceof Parameter) {
						String parameterName = ((Parameter)tag).name();
						String value = parametersMap.get(parameterName);
						realParameters[count++] = value;
						break;
					}
				}
			}
			try {
				// Exceptions thrown here are printed and leave retValue null, whereas the
				// no-argument call above lets them reach invokeProvider.
				retValue = matchMethod.invoke(serviceProvider, realParameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return retValue;
	}

	/**
	 * 获取路径中的parameter键值对
	 * @param pPostcard
	 * @return
	 */
	private static HashMap<String, String> readParameters(Postcard pPostcard) {

		if (pPostcard == null) {
			return null;
		}
		Object serviceProvider = pPostcard.getProvider();
		if (serviceProvider == null) {
			return null;
		}
		Uri uri = pPostcard.getUri();
		if (uri == null) {
			return null;
		}
		HashMap<String, String> parametersMap = new HashMap<String, String>();
		//从URL中取参数
		Set<String> parameterNames = uri.getQueryParameterNames();
		// Query parameters take priority; bundle extras are read only when the URI has none.
		if ((parameterNames == null) || (parameterNames.size() == 0)) {
			//从Bundle中取参数
			Bundle bundle = pPostcard.getExtras();
			if (bundle.size() == 0) {
				return null;
			}
			//只处理String类型参数
			boolean isAllString = true;
			Set<String> keys = bundle.keySet();
			for (String key : keys) {
				if (!(bundle.get(key) instanceof String)) {
					isAllString = false;
					break;
				}
			}
			// If even one extra is not a String, the bundle contributes nothing.
			if (!isAllString) {
				return null;
			}
			for (String key : keys) {
				// These two router keys are excluded so they are not counted as method arguments.
				if (android.text.TextUtils.equals(key, ARouter.AUTO_INJECT) ||
						android.text.TextUtils.equals(key, ARouter.RAW_URI)) {
					continue;
				}
				parametersMap.put(key, bundle.getString(key));
			}
			return parametersMap;
		}
		for (String key : parameterNames) {
			// For a repeated key, getQueryParameter keeps only the first value.
			parametersMap.put(key, uri.getQueryParameter(key));
		}
		return parametersMap;
	}

	/**
	 * 校验方法中的参数类型
	 * @param parameterTypes
	 * @return
	 */
	private static boolean parameterTypeVerify(Class<?>[] parameterTypes) {

		if ((parameterTypes == null) || (parameterTypes.length == 0)) {
			return true;
		}

		for (Class<?> tArg : parameterTypes) {
			String argClsName = tArg.getName();
			// Comparison is by class name, so only exactly String passes; CharSequence or Object
			// parameters fail.
			if (!argClsName.equals(String.class.getName())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 校验注解中的命名
	 * @param pAnnotations
	 * @return
	 */
	private static boolean annotationTypeVerify(Annotation[][] pAnnotations) {

		// No-argument methods are matched before this check, so an empty array is treated as a
		// failure here.
		if ((pAnnotations == null) || (pAnnotations.length == 0)) {
			return false;
		}
		for (Annotation[] annotations : pAnnotations) {
			boolean containArg = false;
			for (Annotation tag : annotations) {
				if (tag instanceof Parameter) {
					containArg = true;
					break;
				}
			}
			// Every parameter needs its own Parameter annotation, since its name is the lookup key
			// for the value.
			if (!containArg) {
				return false;
			}
		}

		return true;
	}
}
