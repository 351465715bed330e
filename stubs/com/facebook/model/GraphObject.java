// Stand-in for the Facebook SDK 3.x GraphObject: a typed view over a JSONObject. A getter named
// getFirstName() reads the key "first_name"; a getter returning a GraphObject type wraps the
// nested JSONObject in that type.
package com.facebook.model;

import org.json.JSONObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public interface GraphObject {

    JSONObject getInnerJSONObject();

    Object getProperty(String propertyName);

    <T extends GraphObject> T cast(Class<T> graphObjectClass);

    final class Factory {

        private Factory() {
        }

        public static GraphObject create(JSONObject json) {
            return create(json, GraphObject.class);
        }

        public static <T extends GraphObject> T create(JSONObject json, Class<T> graphObjectClass) {
            Object proxy = Proxy.newProxyInstance(graphObjectClass.getClassLoader(),
                    new Class<?>[] {graphObjectClass}, new JsonHandler(json));
            return graphObjectClass.cast(proxy);
        }

        private static final class JsonHandler implements InvocationHandler {

            private final JSONObject json;

            JsonHandler(JSONObject json) {
                this.json = json;
            }

            @Override
            @SuppressWarnings("unchecked")
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                if (method.getDeclaringClass() == Object.class) {
                    if (name.equals("equals")) {
                        return args[0] != null && Proxy.isProxyClass(args[0].getClass())
                                && Proxy.getInvocationHandler(args[0]) instanceof JsonHandler
                                && ((JsonHandler) Proxy.getInvocationHandler(args[0])).json == json;
                    }
                    if (name.equals("hashCode")) {
                        return System.identityHashCode(json);
                    }
                    return "GraphObject" + json;
                }
                if (name.equals("getInnerJSONObject")) {
                    return json;
                }
                if (name.equals("getProperty")) {
                    return value(json.opt((String) args[0]), Object.class);
                }
                if (name.equals("cast")) {
                    return create(json, (Class<GraphObject>) args[0]);
                }
                if (name.startsWith("get") && name.length() > 3 && (args == null || args.length == 0)) {
                    return value(json.opt(key(name.substring(3))), method.getReturnType());
                }
                throw new UnsupportedOperationException(name + " is not a getter of a GraphObject");
            }

            /** "FirstName" becomes "first_name". */
            private static String key(String property) {
                StringBuilder key = new StringBuilder();
                for (int i = 0; i < property.length(); i++) {
                    char c = property.charAt(i);
                    if (Character.isUpperCase(c) && i > 0) {
                        key.append('_');
                    }
                    key.append(Character.toLowerCase(c));
                }
                return key.toString();
            }

            @SuppressWarnings("unchecked")
            private static Object value(Object value, Class<?> type) {
                if (value == null || value == JSONObject.NULL) {
                    return null;
                }
                if (GraphObject.class.isAssignableFrom(type) && value instanceof JSONObject) {
                    return create((JSONObject) value, (Class<GraphObject>) type);
                }
                if (type == String.class) {
                    return value.toString();
                }
                return value;
            }
        }
    }
}
