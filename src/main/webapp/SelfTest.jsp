<%@ page contentType="text/plain" %>Success RA
