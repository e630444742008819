/*
 * Static helpers for Ext.Direct handling: a JSON deserializer turns a request object into an
 * ExtDirectQuery whose arguments are typed from the registered action's method. It finds the
 * method by argument count, or by two more than that count. A serializer renders each action as
 * its list of method names and arities for the remoting API. commonChecking validates a parsed
 * query before it is invoked.
 */
package est.commons.web.extdirect;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

class Utils {

	/**
	 * Turns ClassNotFoundException into an ExtDirectException that names the class.
	 */
	public static Class<?> getClassByName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new ExtDirectException("class " + className + " not found", e);
		}
	}

    static JsonDeserializer<ExtDirectQuery> getQueryDeserializer(final Map<String,AbstractAction> actionMap) {

        return new JsonDeserializer<ExtDirectQuery>() {

            @Override
            public ExtDirectQuery deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

                ExtDirectQuery query = new ExtDirectQuery();
                JsonObject jsonObj = json.getAsJsonObject();

                // action, method, type and tid are read from the object; type must exactly match
                // an ExtDirectDTO.Type constant, or valueOf throws.
                query.setAction(jsonObj.get("action").getAsString());
                query.setMethod(jsonObj.get("method").getAsString());
                query.setType(ExtDirectDTO.Type.valueOf(jsonObj.get("type").getAsString()));
                query.setTid(jsonObj.get("tid").getAsInt());

                JsonElement data = jsonObj.get("data");
                // A JSON null data field counts as zero arguments.
                JsonArray dataArray = data.isJsonNull() ? new JsonArray() : data.getAsJsonArray();
                final int dataSize = dataArray.size();

                final String actionName = query.getAction();
                final String methodName = query.getMethod();

                Class<?>[] paramsType = getParametersType(actionName, methodName, dataSize);

                // DataSize == paramsType.size or DataSize == (paramsType.size - 2)
                if (paramsType.length != dataSize && paramsType.length != (dataSize + 2)) {
                    throw new ExtDirectException("incorrect number of parameters for a method: " + actionName + "#" + methodName);
                }

                // Only the first dataSize parameter types are used. Example: two data items
                // against a four-parameter method fill parameters 0 and 1, and the last two are
                // not taken from the request.
                for (int i = 0; i < dataSize; i++) {
                    query.getData().add(context.deserialize(dataArray.get(i), paramsType[i]));
                }

                return query;

            }

            private Class<?>[] getParametersType(String actionName, String methodName, int argNum){
                AbstractAction action = actionMap.get(actionName);

                if (action == null) {
                    throw new ExtDirectException("invalid action: " + actionName + " requested");
                }

                Class<?>[] paramsType = action.getParametersType(methodName, argNum);

                // Lookup tries the exact argument count first, then two more; e.g. with one data
                // item, a method registered with three parameters is found.
                if(paramsType == null){
                	paramsType = action.getParametersType(methodName, (argNum + 2));
                	if(paramsType == null){
	                    throw new ExtDirectException("invalid method: " + methodName + " requested");
                	}
                }

                return paramsType;
            }

        };

    }

    static JsonSerializer<AbstractAction> getActionSerializer() {

        return new JsonSerializer<AbstractAction>() {

            @Override
            public JsonElement serialize(AbstractAction action, Type typeOfSrc, JsonSerializationContext context) {

                JsonArray methods = new JsonArray();

                // One entry per name and arity, so an overloaded name appears once per parameter
                // count; e.g. load with 1 and 2 parameters yields two entries.
                for (Map.Entry<String, Map<Integer, ExtDirectMethod>> actionEntry : action.getMethodMap().entrySet()) {

                    for (Map.Entry<Integer, ExtDirectMethod> methodEntry : actionEntry.getValue().entrySet()) {

                        JsonObject method = new JsonObject();
                        method.addProperty("name", actionEntry.getKey());
                        method.addProperty("len", methodEntry.getKey());
                        methods.add(method);

                    }

                }

                return methods;

            }

        };

    }
    
    static void commonChecking(final ExtDirectQuery query) {

        // The type is checked first, then the action and method names; each failure throws
        // ExtDirectException with the reason.
        if (!query.getType().equals(ExtDirectDTO.Type.rpc)) {
            throw new ExtDirectException("request type '" + query.getType() +
                    "' is not supported. it should be only 'rpc'");
        } else if(query.getAction() == null) {
            throw new ExtDirectException("requested action name should not be null");
        } else if(query.getMethod() == null){
            throw new ExtDirectException("requested method name should not be null");
        }

    }
    
}
