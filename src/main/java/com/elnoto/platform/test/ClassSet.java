/*
 * Builds a list of classes from explicit includes and annotation scans, minus any excluded
 * classes. The builder calls only collect classes; exclusion is applied each time asList or
 * asArray runs, so the order of calls does not matter.
 */
package com.elnoto.platform.test;

import java.lang.annotation.Annotation;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.reflections.Reflections;
import org.reflections.util.ConfigurationBuilder;

/**
 * Class to easily select, combine multiple classes
 *
 */
public class ClassSet {

	private List<Class> includes = new ArrayList<>();
	private List<Class> excludes = new ArrayList<>();

	private static Logger log = Logger.getLogger(ClassSet.class.getName());

	public ClassSet withAnnotation(Annotation annotation) {
		// The class loader of ClassSet must be a URLClassLoader, or this cast throws
		// ClassCastException; its URLs are the classpath that gets scanned.
		URL[] urls = ((URLClassLoader) getClass().getClassLoader()).getURLs();
		Reflections reflections = new Reflections(new ConfigurationBuilder().setUrls(urls));
		includes.addAll(reflections.getTypesAnnotatedWith(annotation));
		return this;
	}

	public ClassSet including(Class clazz) {
		includes.add(clazz);
		return this;
	}

	public ClassSet excluding(Class clazz) {
		excludes.add(clazz);
		return this;
	}

	public Class[] asArray() {
		return asList().toArray(new Class[0]);
	}

	public List<Class> asList() {
		List<Class> classes = new ArrayList<>();
		classes.addAll(includes);
		// Duplicate includes stay in the list unless the class is excluded, in which case every
		// copy is removed.
		classes.removeAll(excludes);

		return classes;
	}
}
