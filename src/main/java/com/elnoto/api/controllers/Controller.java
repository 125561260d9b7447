/*
 * Dispatches HTTP POST requests to public @Api methods of a servlet subclass, chosen by the value
 * of the Action header. After construction, initialize scans the subclass and registers each @Api
 * method under its name, with a Command type taken from its first parameter if it has one. doPost
 * chooses how to feed the request in: multipart parts, form parameters, a raw body or nothing.
 * Action builds a fresh Command, has it parse that input and validate itself, then invokes the
 * method. Validation failures become HTTP 400 and every other failure 500, and a JsonResponse is
 * written as the body in each case unless writing fails.
 */
package com.elnoto.api.controllers;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.elnoto.api.json.JsonResponse;
import com.elnoto.api.json.MultiPartJson;
import com.elnoto.api.json.ElnotoJson;
import com.elnoto.libraries.utils.MessageUtils;
import com.elnoto.v2.libraries.utils.GsonUtils;

import de.odysseus.el.ExpressionFactoryImpl;
import de.odysseus.el.util.SimpleContext;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.apache.catalina.core.ApplicationPart;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.apache.log4j.Logger;

public abstract class Controller extends HttpServlet {
	private Logger log = Logger.getLogger(Controller.class);

	private Map<String, Action> actions = new ConcurrentHashMap<>();

	/**
	 * The header value must equal a registered method name exactly, because the map lookup is
	 * case-sensitive.
	 */
	public static final String ACTION_HEADER = "Action";

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse res) {
		// Default response kept when no action matches or the return type can't be instantiated,
		// so the error branches below always have an object to set the error on.
		JsonResponse jsonResponse = new JsonResponse();
		Action action = null;
		if (req.getHeader(ACTION_HEADER) != null && actions.containsKey(req.getHeader(ACTION_HEADER))) {
			action = actions.get(req.getHeader(ACTION_HEADER));
			try {
				// Creates an instance of the method's declared return type, so an error response
				// keeps that type's shape. This needs an accessible no-arg constructor; otherwise
				// the failure is logged and the default response is kept.
				jsonResponse = (JsonResponse) action.method.getReturnType().newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				log.warn("Could not instantiate response for " + action.method.toString(), e);
			}
		}

		try {
			if (action == null) {
				throw new Exception(MessageUtils.message("controller.error.action"));
			} else if (ServletFileUpload.isMultipartContent(req)) {
				jsonResponse = action.invokeAction(this, req.getParts());
			} else if (req.getParameterMap().size() > 0) {
				jsonResponse = action.invokeAction(this, req.getParameterMap());
			} else {
				// Only reached when there are no parameters. An empty body calls the action
				// without a Command; any other body goes to the Command to be parsed as JSON.
				String requestBody = IOUtils.toString(req.getReader());
				if (requestBody == null || requestBody.isEmpty()) {
					jsonResponse = action.invokeAction(this);
				} else {
					jsonResponse = action.invokeAction(this, requestBody);
				}
			}
			res.setStatus(HttpServletResponse.SC_OK);
		} catch (InvalidParameterException ipe) {
			log.error(MessageUtils.message("controller.error.parameter"), ipe);
			res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			jsonResponse.setError(ipe.getMessage());
		} catch (Exception e) {
			log.error(MessageUtils.message("controller.error.actionInvoke", req.getHeader(ACTION_HEADER)), e);
			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			jsonResponse.setError(MessageUtils.message("controller.error.actionInvoke", req.getHeader(ACTION_HEADER)));
		}

		try {
			res.setContentType("application/json;charset=UTF-8");
			// print(Object) writes String.valueOf(jsonResponse), so the JSON text comes from
			// JsonResponse's toString.
			res.getWriter().print(jsonResponse);
		} catch (IOException ioe) {
			log.error(MessageUtils.message("controller.error.response"));
		}
	}

	@PostConstruct
	private void initialize() {
		// getMethods returns public methods including inherited ones, so @Api methods declared in
		// superclasses are registered too.
		for (Method method : this.getClass().getMethods()) {
			if (Modifier.isPublic(method.getModifiers()) && method.isAnnotationPresent(Api.class)) {
				Class<?>[] params = method.getParameterTypes();
				// Only the first parameter is checked: it must be a Command subclass, and any
				// other first parameter aborts startup with ExceptionInInitializerError.
				if (params.length == 0) {
					actions.put(method.getName(), new Action(method));
				} else if (Command.class.isAssignableFrom(params[0])) {
					Action action = new Action(method, params[0].asSubclass(Command.class));
					actions.put(method.getName(), action);
				} else {
					throw new ExceptionInInitializerError(MessageUtils.message("controller.error.methodParameters", method.getName()));
				}
			}
		}
		log.debug("Generated actions: " + actions.toString());
	}

	private class Action {
		Method method;
		Class<? extends Command> command;

		Action(Method m) {
			method = m;
		}

		<T extends Command> Action(Method m, Class<T> c) {
			method = m;
			command = c;
		}

		JsonResponse invokeAction(Object delegate) throws IllegalAccessException, InvocationTargetException {
			return (JsonResponse) method.invoke(delegate);
		}

		JsonResponse invokeAction(Object delegate, Map<String, String[]> params) throws IllegalAccessException,
				InstantiationException, InvocationTargetException {
			if (command != null) {
				// A new Command is created for each request, so no binding state carries over
				// between requests. Parsing must come before validate, because validate reads what
				// parsing set.
				Command cmd = command.newInstance();
				cmd.parseParameters(params);
				cmd.validate();
				return (JsonResponse) method.invoke(delegate, cmd);
			} else {
				return invokeAction(delegate);
			}
		}

		JsonResponse invokeAction(Object delegate, String requestBody) throws IllegalAccessException,
				InvocationTargetException, JsonParseException, InstantiationException {
			if (command != null) {
				Command cmd = command.newInstance();
				cmd.parseBody(requestBody);
				cmd.validate();
				return (JsonResponse) method.invoke(delegate, cmd);
			} else {
				return invokeAction(delegate);
			}
		}

		JsonResponse invokeAction(Object delegate, Collection<Part> parts) throws IllegalAccessException,
				InvocationTargetException, IOException, InstantiationException, NoSuchMethodException {
			if (command != null) {
				Command cmd = command.newInstance();
				// parseParts only logs when the file or the Json part is missing, so the method
				// can still run with a null or partial request.
				cmd.parseParts(parts);
				cmd.validate();
				return (JsonResponse) method.invoke(delegate, cmd);
			} else {
				return invokeAction(delegate);
			}
		}
	}

	protected abstract static class Command<T extends ElnotoJson> {
		/**
		 * Set by validate from request; it stays null when no JSON was parsed.
		 */
		protected T validatedRequest;

		protected Logger log = Logger.getLogger(this.getClass());

		/**
		 * Stays an empty map unless parameters were bound, so for body or multipart requests the
		 * getters below return null or throw.
		 */
		private Map<String, String[]> parameters = new HashMap<>();
		protected ElnotoJson request;
		/**
		 * Holds the names of Command's own fields, filled in getFields so that a subclass field
		 * with the same name is never bound.
		 */
		private List<String> transients = new ArrayList<>();
		/**
		 * Cache of bindable fields for each concrete Command class, shared by all instances and
		 * computed on that class's first use.
		 */
		private static Map<Class, List<Field>> fields = new ConcurrentHashMap<>();

		final void setParameterMap(Map<String, String[]> params) {
			parameters = params;
		}

		final void parseBody(String requestBody) throws JsonParseException {
			// The declared target is ElnotoJson. Whether request ends up as a subtype such as
			// MultiPartJson depends on the Gson returned by GsonUtils.
			request = GsonUtils.getBasicGson().fromJson(requestBody, ElnotoJson.class);
		}

		/**
		 * Looks only at ApplicationPart instances named File and Json, and if a name repeats, the
		 * last part wins. The file is attached only when the parsed Json is a MultiPartJson; in
		 * every other case a warning is logged and request keeps whatever Json was parsed.
		 */
		final void parseParts(Collection<Part> parts) throws IOException {
			ApplicationPart filePart = null;
			for (Part part : parts) {
				if (part instanceof ApplicationPart) {
					ApplicationPart applicationPart = (ApplicationPart) part;
					switch (applicationPart.getName()) {
						case "File":
							filePart = applicationPart;
							break;
						case "Json":
							request = GsonUtils.getBasicGson().fromJson(
									IOUtils.toString(applicationPart.getInputStream(), StandardCharsets.UTF_8), ElnotoJson.class);
							break;
						default:
							log.warn("part is neither file nor json, something went wrong. field name: " + applicationPart.getName());
							break;
					}
				}
			}
			if (request instanceof MultiPartJson && filePart != null) {
				((MultiPartJson) request).addFile(filePart);
			} else {
				log.warn("Was not able to parse both a request and a file out of Collection<Part> parts in " + this.getClass().getSimpleName() + "#parseParts");
			}
		}

		/**
		 * Binds each single-valued parameter whose name matches a bindable field by parsing the
		 * text as JSON of the field's type; for example, 42 for a Long field becomes 42L. Repeated
		 * parameters are ignored, and text that fails to parse is logged and leaves the field
		 * unchanged.
		 */
		public void parseParameters(Map<String, String[]> params) {
			setParameterMap(params);
			List<Field> fields = getFields();
			for (Field field : fields) {
				String p = getParameter(field.getName(), params);
				if (p != null) {
					try {
						FieldUtils.writeField(field, this, GsonUtils.getBasicGson().fromJson(p, field.getType()), true);
					} catch (IllegalAccessException e) {
						log.error(MessageUtils.message("command.error.bind", field.getName(), p, e.getMessage()), e);
					} catch (JsonSyntaxException e) {
						log.warn(MessageUtils.message("command.warn.parse", p, field.getType().toString()));
					}
				}
			}
		}

		protected String[] getParameterList(final String pName) {
			return parameters.get(pName);
		}

		/**
		 * Required single value: a missing or repeated parameter throws InvalidParameterException,
		 * which doPost reports as 400 when it is thrown during validate.
		 */
		protected String getParameter(final String pName) throws InvalidParameterException {
			String[] param = parameters.get(pName);
			if (param != null && param.length == 1) {
				return param[0];
			} else {
				throw new InvalidParameterException(MessageUtils.message("command.error.parameter", pName));
			}
		}

		/**
		 * Returns null both when the parameter is missing and when it was sent more than once.
		 */
		protected String getOptionalParameter(final String pName) {
			String[] param = parameters.get(pName);
			if (param != null && param.length == 1) {
				return param[0];
			}
			return null;
		}

		private static String getParameter(final String pName, final Map<String, String[]> parameters) {
			String[] param = parameters.get(pName);
			if (param != null && param.length == 1) {
				return param[0];
			}
			return null;
		}

		/**
		 * Collects the fields of the class and all its superclasses. Command's own fields (matched
		 * by name), transient fields and primitive fields are left out, and primitives are also
		 * logged. The result is cached per class, so later calls skip the rebuild.
		 */
		private List<Field> getFields() {
			if (Command.fields.containsKey(this.getClass())) {
				return Command.fields.get(this.getClass());
			} else {
				List<Field> fields = new ArrayList<>();
				for (Field field : FieldUtils.getAllFields(Command.class)) {
					transients.add(field.getName());
				}
				for (Field field : FieldUtils.getAllFields(this.getClass())) {
					if (field.getType().isPrimitive()) {
						log.error("Primitives are not supported for field '" + field.getName() + "', skipped");
					} else if (!transients.contains(field.getName())
							&& !Modifier.isTransient(field.getModifiers())) {
						fields.add(field);
					}
				}
				Command.fields.put(this.getClass(), fields);
				return fields;
			}
		}

		private List<Method> getMethods() {
			List<Method> methods = getMethods(this.getClass().getSuperclass());
			methods.addAll(Arrays.asList(this.getClass().getDeclaredMethods()));
			// Method.equals includes the declaring class, so only Command's own declarations are
			// removed. Subclass overrides such as validate stay in the list, which is why the
			// class-level check skips validate by name.
			methods.removeAll(Arrays.asList(Command.class.getDeclaredMethods()));
			return methods;
		}

		private List<Method> getMethods(Class clazz) {
			if (clazz == Object.class)
				return new ArrayList<>();
			List<Method> methods = getMethods(clazz.getSuperclass());
			methods.addAll(Arrays.asList(clazz.getDeclaredMethods()));
			return methods;
		}

		/**
		 * Wraps a bare expression in EL delimiters: "value > 0" becomes "${value > 0}", and
		 * "${value > 0}" is left as it is.
		 */
		private static String prepare(String expression) {
			StringBuilder sb = new StringBuilder();
			if (!expression.startsWith("${")) {
				sb.append("${");
			}
			sb.append(expression);
			if (!expression.endsWith("}")) {
				sb.append("}");
			}
			return sb.toString();
		}

		/**
		 * Runs in a fixed order: type the request, beforeValidate, field rules, method rules, the
		 * class rule, then afterValidate. The first failing rule throws and stops the rest.
		 */
		public void validate() throws InvalidParameterException {
			if (request != null) {
				try {
					validatedRequest = (T) request;
				} catch (ClassCastException e) {
					throw new InvalidParameterException(MessageUtils.message("command.error.type"));
				}
			}
			beforeValidate();
			for (Field f : getFields()) {
				if (f.isAnnotationPresent(Controller.Command.Validation.class)) {
					Controller.Command.Validation validation = f.getAnnotation(Controller.Command.Validation.class);
					Object value;
					try {
						value = FieldUtils.readField(f, this, true);
					} catch (IllegalAccessException e) {
						log.error("Field Validation: failed to access Field", e);
						throw new InvalidParameterException(MessageUtils.message("command.error.field", f.getName()));
					}
					if (validation.required() && value == null) {
						throw new InvalidParameterException(MessageUtils.message("command.error.required", f.getName()));
					}
					// Field validators run only on non-null values, so a field with required=false
					// that is left null skips its expression. A Long 5 checked with validator
					// "value > 0" passes.
					if (!validation.validator().isEmpty() && value != null) {
						ExpressionFactory expressionFactory = new ExpressionFactoryImpl();
						SimpleContext context = new SimpleContext();

						context.setVariable("value", expressionFactory.createValueExpression(value, f.getType()));

						ValueExpression expression = expressionFactory.createValueExpression(context, prepare(validation.validator()), boolean.class);

						if (!(Boolean) expression.getValue(context)) {
							throw new InvalidParameterException(MessageUtils.message("command.error.validation", f.getName(), value));
						}
					}
				}
			}

			for (Method m : getMethods()) {
				if (m.isAnnotationPresent(Controller.Command.Validation.class)) {
					Controller.Command.Validation validation = m.getAnnotation(Controller.Command.Validation.class);
					Object value;
					try {
						m.setAccessible(true);
						value = m.invoke(this);
					} catch (IllegalAccessException | InvocationTargetException e) {
						log.error("Method Validation: failed to access/invoke Method", e);
						throw new InvalidParameterException(MessageUtils.message("command.error.method", m.getName()));
					}
					if (validation.required() && value == null) {
						throw new InvalidParameterException(MessageUtils.message("command.error.required", m.getName()));
					}
					// Unlike the field check, the method's validator runs even when the method
					// returned null.
					if (!validation.validator().isEmpty()) {
						ExpressionFactory expressionFactory = new ExpressionFactoryImpl();
						SimpleContext context = new SimpleContext();

						context.setVariable("value",
								expressionFactory.createValueExpression(value, m.getReturnType()));

						ValueExpression expression = expressionFactory.createValueExpression(context, prepare(validation.validator()), boolean.class);

						if (!(Boolean) expression.getValue(context)) {
							throw new InvalidParameterException(MessageUtils.message("command.error.validation", m.getName(), value));
						}
					}
				}
			}

			if (this.getClass().isAnnotationPresent(Controller.Command.Validation.class)) {
				Controller.Command.Validation validation = this.getClass().getAnnotation(Controller.Command.Validation.class);

				Set<String> optional = new HashSet<>(Arrays.asList(validation.optional()));

				// Invokes every zero-parameter method from getMethods except validate and the
				// names in optional, and each must return non-null. A void method returns null
				// from invoke, so it fails this check unless it is listed in optional.
				if (validation.required()) {
					for (Method m : getMethods()) {
						if (!m.getName().equals("validate") && !optional.contains(m.getName())
								&& m.getParameterTypes().length == 0) {
							Object value;
							try {
								m.setAccessible(true);
								value = m.invoke(this);
							} catch (IllegalAccessException | InvocationTargetException e) {
								log.error("Class Validation: failed to access/invoke Method", e);
								throw new InvalidParameterException(MessageUtils.message("command.error.method", m.getName()));
							}
							if (value == null) {
								throw new InvalidParameterException(MessageUtils.message("command.error.required", m.getName()));
							}
						}
					}
				}
				if (!validation.validator().isEmpty()) {
					ExpressionFactory expressionFactory = new ExpressionFactoryImpl();
					SimpleContext context = new SimpleContext();

					// The class validator sees the whole Command as value, so an expression can
					// reach its getters.
					context.setVariable("value",
							expressionFactory.createValueExpression(this, this.getClass()));
					ValueExpression expression = expressionFactory.createValueExpression(context, prepare(validation.validator()), boolean.class);

					if (!(Boolean) expression.getValue(context)) {
						throw new InvalidParameterException(MessageUtils.message("command.error.classValidation", this.getClass().getName()));
					}
				}
			}
			afterValidate();
		}

		/**
		 * Runs after the request is typed and before any rule is checked; it does nothing by
		 * default.
		 */
		protected void beforeValidate() {
		}

		/**
		 * Runs only when every rule has passed.
		 */
		protected void afterValidate() {
		}

		/**
		 * required requests a non-null check (at class level, for every zero-parameter method).
		 * validator is a boolean EL expression over value, with delimiters added by prepare.
		 * optional is read only at class level, to exempt method names.
		 */
		@Target({ElementType.METHOD, ElementType.FIELD, ElementType.TYPE})
		@Retention(value = RetentionPolicy.RUNTIME)
		public static @interface Validation {
			boolean required() default true;

			String validator() default "";

			String[] optional() default {};
		}
	}

	/**
	 * Marks the methods that can be called remotely.
	 * Only methods with access level <code>public</code> are registered.
	 * The method either has no parameters or takes a
	 * {@link com.elnoto.api.controllers.Controller.Command} as its first parameter.
	 */
	@Target(value = ElementType.METHOD)
	@Retention(value = RetentionPolicy.RUNTIME)
	public static @interface Api {
	}

}
