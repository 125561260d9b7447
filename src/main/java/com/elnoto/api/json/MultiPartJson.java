/*
 * Request body sent as a multipart form with a file part and a JSON text part. The file is either
 * saved from an uploaded servlet part into getLocation or taken as given, and toEntity builds both
 * parts from it.
 */
package com.elnoto.api.json;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;

import org.apache.catalina.core.ApplicationPart;
import org.apache.commons.io.FileUtils;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.log4j.Logger;

public class MultiPartJson extends ElnotoJson
{

	private Logger log = Logger.getLogger(getClass());

	public static final String FILE_FIELD = "File";
	public static final String JSON_FIELD = "Json";

	private String TARGET_LOCATION = System.getProperty("user.dir")+File.separator;
	
	protected String getLocation() {
		return TARGET_LOCATION;
	}
	
	private File file;

	
	public void addFile(ApplicationPart filePart) throws IOException
	{
		// The name is appended to getLocation with no separator, so an override must return a path
		// ending in one, as the default does.
		String fileName = Paths.get(filePart.getSubmittedFileName()).getFileName().toString(); // keep only the last path element
		this.file = new File(getLocation() + fileName);
		FileUtils.copyInputStreamToFile(filePart.getInputStream(), file);

	}
	public void addFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	@Override
	public HttpEntity toEntity() {
		return MultipartEntityBuilder
				.create().addBinaryBody(FILE_FIELD, file, ContentType.MULTIPART_FORM_DATA, file.getName())
				.addTextBody(JSON_FIELD, toString(), ContentType.create("text/plain", "UTF-8"))
				.build();
	}

}
