package com.elnoto.utils;

import java.lang.reflect.Array;
import java.security.InvalidParameterException;

import org.apache.commons.lang3.ClassUtils;

public class ArrayUtils {
	
	/**
	 * This inner class is used to build arrays using types that are not specifically set at runtime.  This 
	 *   is useful to build arrays of a desired object without having to cast the output to that desired
	 *   object.  For example:
	 * 
	 *   <pre>
	 *   {@code
	 *   	double[] nums = new ArrayUtils.Builder(double.class)
	 *   									.append(2.5)
	 *   									.append(4.32)
	 *   									.appendAll(new double[] {2.1, 4.4, 5.1})
	 *   									.build();
	 *   
	 *   	The above code can be adapted to any type of array.
	 *   }
	 *   </pre>
	 *   
	 * <br>
	 * Extreme care must be adapted when using this tool.  No type safety is included in this method and TYPE 
	 *   CONVERSION, IN GENERAL, IS NOT SUPPORTED!!<br>
	 * <br>
	 * You can only add elements that are of the same type.  Doing otherwise will throw a runtime exception<br>
	 * <br>
	 * Avoid using references of the underlying array.  Given the size and content of this array object, 
	 *   using references of the array could easily spiral out of control.  All instantiation of this class
	 *   must be done using the builder pattern.
	 * 
	 *
	 */
	public static class Builder {
		private int allocation = 10;
		private int pos = 0;
		private Object array;
		private boolean clearOnAlloc = false;

		public Builder(Class type) {
			this(type, 10);
		}
		
		public Builder(Class type, int initialSize) {
			this.array = Array.newInstance(type, initialSize);
		}
		
		public Builder(Object array) {
			this(array, Array.getLength(array));
		}
		
		public Builder(Object array, int initialSize) {
			if (array.getClass().getComponentType() == null) {
				throw new InvalidParameterException("Not an array type");
			}
			
			if (initialSize < Array.getLength(array)) {
				initialSize = initialSize + Array.getLength(array);
			}
			
			if (initialSize == 0) {
				initialSize = 10;
			}
			
			this.array = Array.newInstance(array.getClass().getComponentType(), initialSize);
			this.appendAll(array);
		}
		
		public Builder clearOnAlloc(boolean clear) {
			this.clearOnAlloc = clear;
			return this;
		}
		
		public Builder setAllocationSize(int size) {
			this.allocation = size;
			
			return this;
		}

		public Builder append(Object append) {
			checkLength();
			Array.set(this.array, pos++, append);
			
			return this;
		}
		
		public Builder appendAll(Object append) {
			if (append.getClass().getComponentType() == null) {
				throw new InvalidParameterException("Not an array type");
			}
			
			if (append.getClass().getComponentType() != this.array.getClass().getComponentType()) {
				throw new InvalidParameterException("Type mismatch");
			}
			
			for (int i = 0; i < Array.getLength(append); i++) {
				this.append(Array.get(append, i));
			}
			
			return this;
		}
		
		public Builder prepend(Object prepend) {
			checkLength();
			for (int i = pos++; i > 0; i--) {
				Array.set(this.array, i, Array.get(this.array, i - 1));
			}
			Array.set(this.array, 0, prepend);
			
			return this;
		}
		
		public Builder prependAll(Object prepend) {
			if (prepend.getClass().getComponentType() == null) {
				throw new InvalidParameterException("Not an array type");
			}
			
			if (prepend.getClass().getComponentType() != this.array.getClass().getComponentType()) {
				throw new InvalidParameterException("Type mismatch");
			}
			
			for (int i = Array.getLength(prepend) - 1; i >= 0; i--) {
				this.prepend(Array.get(prepend, i));
			}
			
			return this;
		}
		
		@SuppressWarnings("unchecked")
		public <T> T build() {
			Object copy = Array.newInstance(this.array.getClass().getComponentType(), pos);
			System.arraycopy(this.array, 0, copy, 0, pos);

			if (this.clearOnAlloc) {
				clear(this.array);
			}
			
			return (T)copy;
		}
		
		private void checkLength() {
			/* Whenever pos reaches a multiple of the allocation size, reallocate the backing array
			 *   with room for another allocation block.
			 */
			if(pos % allocation == 0) {
				Object grown = Array.newInstance(this.array.getClass().getComponentType(), pos + allocation);
				System.arraycopy(this.array, 0, grown, 0, pos);

				if (this.clearOnAlloc) {
					clear(this.array);
				}
				
				this.array = grown;
			}
		}
		
	}
	
	public static class BooleanArrayBuilder extends Builder {
		public BooleanArrayBuilder() {
			super(boolean.class);
		}
		
		public BooleanArrayBuilder(int initialSize) {
			super(boolean.class, initialSize);
		}
	}
	
	public static class CharArrayBuilder extends Builder {
		public CharArrayBuilder() {
			super(char.class);
		}
		
		public CharArrayBuilder(int initialSize) {
			super(char.class, initialSize);
		}		
	}
	
	public static class ByteArrayBuilder extends Builder {
		public ByteArrayBuilder() {
			super(byte.class);
		}
		
		public ByteArrayBuilder(int initialSize) {
			super(byte.class, initialSize);
		}		
	}
	
	public static class ShortArrayBuilder extends Builder {
		public ShortArrayBuilder() {
			super(short.class);
		}
		
		public ShortArrayBuilder(int initialSize) {
			super(short.class, initialSize);
		}		
	}
	
	public static class IntArrayBuilder extends Builder {
		public IntArrayBuilder() {
			super(int.class);
		}
		
		public IntArrayBuilder(int initialSize) {
			super(int.class, initialSize);
		}		
	}
	
	public static class LongArrayBuilder extends Builder {
		public LongArrayBuilder() {
			super(long.class);
		}
		
		public LongArrayBuilder(int initialSize) {
			super(long.class, initialSize);
		}		
	}
	
	public static class FloatArrayBuilder extends Builder {
		public FloatArrayBuilder() {
			super(float.class);
		}
		
		public FloatArrayBuilder(int initialSize) {
			super(float.class, initialSize);
		}		
	}
	
	public static class DoubleArrayBuilder extends Builder {
		public DoubleArrayBuilder() {
			super(double.class);
		}
		
		public DoubleArrayBuilder(int initialSize) {
			super(double.class, initialSize);
		}		
	}	
	
	public static class ObjectArrayBuilder extends Builder {
		public ObjectArrayBuilder() {
			super(Object.class);
		}
		
		public ObjectArrayBuilder(int initialSize) {
			super(Object.class, initialSize);
		}		
	}
	
	private static Object getClearValue(Object array) {
		Class clazz = array.getClass().getComponentType();
		
		if (clazz.isPrimitive()) {
			switch (clazz.getSimpleName()) {
			case "char":
				return '\u0000';
			case "byte":
				return (byte)0;
			case "int":
				return (int)0;
			case "short":
				return (short)0;
			case "long":
				return (long)0;
			case "float":
				return (float)0;
			case "double":
				return (double)0;
			case "boolean":
				return false;
			}
		}
			
		return null;
	}
	
	public static void clear(Object array) {
		Object clear = getClearValue(array);
		
		for (int i = 0; i < Array.getLength(array); i++) {
			Array.set(array, i, clear);
		}
	}
	
	public static <T> T convert(Object array, T target) {
		return convert(array, target, false);
	}
	
	public static <T> T convert(Object array, T target, boolean clear) {
		if (array.getClass().getComponentType() == null || target.getClass().getComponentType() == null) {
			throw new InvalidParameterException("Parameters must be array types");
		}
		
		Object dest = Array.newInstance(target.getClass().getComponentType(), Array.getLength(array));
		Object clearValue = getClearValue(array);
		
		for (int i = 0; i < Array.getLength(array); i++) {
			Array.set(dest, i, cast(Array.get(array, i), target.getClass().getComponentType()));
			
			if (clear) {
				Array.set(array, i, clearValue);
			}
		}
		
		return (T)dest;
	}
	
	static Object cast(Object object, Class target) {
		if (target.isPrimitive()) {
			if (object instanceof Character) {
				switch (target.getSimpleName()) {
				case "char": 
					return (char)object;
				case "byte":
					return (byte)((Character)object).charValue();
				case "int":
					return (int)((Character)object).charValue();
				case "short":
					return (short)((Character)object).charValue();
				case "long":
					return (long)((Character)object).charValue();
				case "float":
					return (float)((Character)object).charValue();
				case "double":
					return (double)((Character)object).charValue();
				case "boolean":
					return ((byte)((Character)object).charValue() != 0);
				}
			}
			
			if (object instanceof Number) {
				switch (target.getSimpleName()) {
				case "char":
					return (char)((Number)object).intValue();
				case "byte":
					return ((Number)object).byteValue();
				case "short":
					return ((Number)object).shortValue();
				case "int":
					return ((Number)object).intValue();
				case "long":
					return ((Number)object).longValue();
				case "float":
					return ((Number)object).floatValue();
				case "double":
					return ((Number)object).doubleValue();
				case "boolean":
					return (((Number)object).byteValue() != (byte)0);
				}
			}
			
			if (object instanceof Boolean) {
				switch (target.getSimpleName()) {
				case "byte":
					return (byte)(((Boolean)object) ? 1 : 0);
				case "short":
					return (short)(((Boolean)object) ? 1 : 0);
				case "int":
					return (((Boolean)object) ? 1 : 0);
				case "long":
					return (long)(((Boolean)object) ? 1 : 0);
				case "float":
					return (float)(((Boolean)object) ? 1 : 0);
				case "double":
					return (double)(((Boolean)object) ? 1 : 0);
				case "boolean":
					return object;
				}
			}
		}
		
		throw new ClassCastException("Casting  " + object.getClass().getSimpleName() + " to " + target.getSimpleName() + 
				" is not supported");
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T leftPad(T array, int length) {
		return leftPad(array, length, getClearValue(array));
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T leftPad(T array, int length, Object pad) {
		if (array.getClass().getComponentType() == null) {
			throw new InvalidParameterException("Parameter must be an array type");
		}
		
		if (pad != null && !ClassUtils.primitiveToWrapper(array.getClass().getComponentType()).isAssignableFrom(pad.getClass())) {
			throw new InvalidParameterException("Array type and pad type do not match");
		}
		
		if (Array.getLength(array) > length) {
			throw new InvalidParameterException("Operation would result in truncation");
		}
		
		Object dest = Array.newInstance(array.getClass().getComponentType(), length);
		int pos = 0;
		
		while (pos < length - Array.getLength(array)) {
			Array.set(dest, pos++, pad);
		}
		
		int i = 0;
		while (pos < length) {
			Array.set(dest, pos++, Array.get(array, i++));
		}		
		
		return (T)dest;
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T rightPad(T array, int length) {
		return rightPad(array, length, getClearValue(array));
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T rightPad(T array, int length, Object pad) {
		if (array.getClass().getComponentType() == null) {
			throw new InvalidParameterException("Parameter must be an array type");
		}
		
		if (pad != null && !ClassUtils.primitiveToWrapper(array.getClass().getComponentType()).isAssignableFrom(pad.getClass())) {
			throw new InvalidParameterException("Array type and pad type do not match");
		}
		
		if (Array.getLength(array) > length) {
			throw new InvalidParameterException("Operation would result in truncation");
		}
		
		Object dest = Array.newInstance(array.getClass().getComponentType(), length);
		int pos = 0;
		
		while (pos < Array.getLength(array)) {
			Array.set(dest, pos, Array.get(array, pos));
			pos++;
		}
		
		while (pos < length) {
			Array.set(dest, pos++, pad);
		}
		
		return (T)dest;
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T slice(T array, int start, int stop) {
		if (start > stop) {
			throw new InvalidParameterException("Invalid slice extents");
		}
		
		stop = stop + 1;
		
		T result = (T)Array.newInstance(array.getClass().getComponentType(), stop - start);
		System.arraycopy(array, start, result, 0, stop - start);
		
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T slice(T array, int count) {
		if (count >= Array.getLength(array)) {
			throw new InvalidParameterException("Invalid count");
		}
		
		int start;
		int stop;
		if (count < 0) {
			start = Array.getLength(array) + count;
			stop = Array.getLength(array) - 1;
		} else {
			start = 0;
			stop = count;
		}
		
		return slice(array, start, stop);
	}
	
	
	
	@SafeVarargs
	public static <T> T[] from(T... objects) {
		return objects;
	}
	
}
