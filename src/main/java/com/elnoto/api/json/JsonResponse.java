/*
 * Builds a JSON result object whose "worked" flag starts true and can be switched to false along
 * with an error message, optional details and the exception's class name. The getters read these
 * properties back. rethrowException turns a failed response into a thrown exception of the
 * recorded class when that class can be loaded, so a receiver can recover the error on its side.
 */
package com.elnoto.api.json;

import java.security.InvalidParameterException;

import org.apache.log4j.Logger;

public class JsonResponse extends ElnotoJson {
   private static final String WORKED_FIELD  = "worked";
   private static final String MESSAGE_FIELD = "errorMessage";
   private static final String TYPE_FIELD    = "errorType";
   private static final String DETAILS_FIELD = "errorDetails";
   
   private Logger log = Logger.getLogger(JsonResponse.class);

   public JsonResponse() {
      addProperty(WORKED_FIELD, true);
   }

   public void setError(String errorMessage) {
      addProperty(WORKED_FIELD, false);
      addProperty(MESSAGE_FIELD, errorMessage);
   }

   public void setError(String errorMessage, String errorDetails) {
      addProperty(WORKED_FIELD, false);
      addProperty(MESSAGE_FIELD, errorMessage);
      addProperty(DETAILS_FIELD, errorDetails);
   }

   /**
    * Details come from the exception's own message, which may be null, and the class name is
    * stored so rethrowException can rebuild the same type.
    */
   public void setError(String errorMessage, Exception e) {
      addProperty(WORKED_FIELD, false);
      addProperty(MESSAGE_FIELD, errorMessage);
      addProperty(DETAILS_FIELD, e.getMessage());
      addProperty(TYPE_FIELD, e.getClass().getName());
   }

   public boolean getWorked() {
      return get(WORKED_FIELD).getAsBoolean();
   }
   public String getMessage() {
      return get(MESSAGE_FIELD).getAsString();
   }
   public String getDetails() {
      // Absent after setError(String), JSON null for an exception without a message.
      return has(DETAILS_FIELD) && !get(DETAILS_FIELD).isJsonNull() ? get(DETAILS_FIELD).getAsString() : null;
   }
   public String getTypeField() {
      return get(TYPE_FIELD).getAsString();
   }

   @SuppressWarnings("unchecked")
   public void rethrowException() throws Exception {
      // Nothing is thrown for a successful response; the call only logs and returns.
      if (getWorked()) {
         log.warn("Cannot throw exception, worked=true");
         return;
      }
      
      Class<? extends Exception> exception;
      try {
         // The class name comes from errorType, which only setError(String, Exception) writes (the
         // other overloads give a plain Exception); the cast is unchecked, so the isAssignableFrom
         // test is what sends a non-Exception class to the plain Exception fallback.
         exception = has(TYPE_FIELD) ? (Class<? extends Exception>) Class.forName(get(TYPE_FIELD).getAsString()) : Exception.class;
         if (!Exception.class.isAssignableFrom(exception)) {
            throw new InvalidParameterException();
         }
      } catch (ClassNotFoundException e) {
         log.error("Could not find exception of type: "+get(TYPE_FIELD).getAsString());
         exception = Exception.class;
      } catch (InvalidParameterException e) {
         log.error("Invalid exception type: "+get(TYPE_FIELD).getAsString());
         exception = Exception.class;
      }
      
      // Builds the exception through its single-String constructor with getDetails() as the
      // message. A class without that constructor falls back to a plain Exception, and other
      // reflection failures propagate out of this method.
      try {
         throw exception.getConstructor(String.class).newInstance(getDetails());
      } catch (NoSuchMethodException e) {
         throw new Exception(getDetails());
      }
   }
}
