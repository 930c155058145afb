/*
 * Uses reflection to read the actual type arguments that an object's class fixes on its generic
 * superclass or on its first implemented interface. This works only when the object's class itself
 * declares concrete arguments, as in a subclass of Base<User>. A nested parameterized argument is
 * resolved again with the same index until a plain Class is reached.
 */
package com.privalio.qingteng.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class GenericTypeResolver {


    public static Class<?> resolveSuperclassArgument(Object genericSuperclassHolder, int index) {
        // 获得类的泛型参数的实际类型
        Type genericSuperclass = genericSuperclassHolder.getClass().getGenericSuperclass();
        // A raw superclass, or Object, gives a non-parameterized type and is rejected with
        // IllegalArgumentException.
        if (!(genericSuperclass instanceof ParameterizedType)) {
            String genericSuperclassClass = (genericSuperclass == null) ? "null" : genericSuperclass.getClass().getName();
            throw new IllegalArgumentException(
                    "Expected a Class, ParameterizedType, but <" + genericSuperclass +
                            "> is of type " + genericSuperclassClass);
        }
        // 返回表示此类型实际类型参数的 Type 对象的数组
        ParameterizedType parameterizedType = (ParameterizedType) genericSuperclass;
        // An index beyond the declared arguments throws ArrayIndexOutOfBoundsException.
        return resolveTypeArgument(parameterizedType.getActualTypeArguments()[index], index);
    }
    /**
     * 访问接口声明的泛型
     *
     * @param genericInterfaceHolder 指定的类实例，以获取接口泛型
     * @param index      泛型索引
     * @return 泛型类型
     */
    public static Class<?> resolveInterfaceArgument(Object genericInterfaceHolder, int index) {
        // Only the first declared interface is inspected, and a raw interface fails the cast with
        // ClassCastException.
        ParameterizedType parameterizedType =  (ParameterizedType) genericInterfaceHolder.getClass().getGenericInterfaces()[0];
        return resolveTypeArgument(parameterizedType.getActualTypeArguments()[index], index);
    }

    private static Class<?> resolveTypeArgument(Type type, int index) {
        if (type instanceof Class) {
            return (Class) type;
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            // 若泛型中嵌套了一个或多个泛型，根据index返回
            return resolveTypeArgument(parameterizedType.getActualTypeArguments()[index], index);
        }
        // Type variables, wildcards and generic arrays end up here and throw.
        String className = (type == null) ? "null" : type.getClass().getName();
        throw new IllegalArgumentException(
                "Expected a Class, ParameterizedType, but <" + type + "> is of type " + className);
    }

}
