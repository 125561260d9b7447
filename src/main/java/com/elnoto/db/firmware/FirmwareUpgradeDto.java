/*
 * Models one firmware upgrade job, stored by ORMLite in the fwUpgradeJob table and exchanged as
 * JSON through Gson's @Expose fields. The job holds a driver and a firmware payload, each kept in
 * one column through GsonPersister, plus a clamped batch size and an abort flag. Origin, targets
 * and job status carry @Expose but no @DatabaseField, so only Gson carries them. Targets form two
 * levels: each RATarget owns a list of CameraTarget entries, and both nested classes build their
 * own table configs (fwTarget and fwUpgradeDevices) with a jobId column. FirmwarePayload checks
 * the stored file against a Base64 SHA-256 signature and can delete it.
 */
package com.elnoto.db.firmware;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.DatabaseFieldConfig;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.elnoto.db.persister.CameraTargetPersister;
import com.elnoto.db.persister.GsonPersister;
import com.elnoto.db.persister.InetAddressPersister;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

@DatabaseTable(tableName="fwUpgradeJob", daoClass=FwUpgradeJobDaoImpl.class)
public class FirmwareUpgradeDto {
	
	/**
	 * Negative sizes are replaced by this value too, both in setBatchSize and in getSafeBatchSize.
	 */
	private static Integer MAX_BATCH = 10; 			// Maximum configurable batch size, anything larger goes to this value
	
	public enum JobStatus {
		NotExist,
		Pending,
		InProgress,
		Completed
	}
	
	/*
	 *  Message Controller constants
	 */
	public static final String FIRMWARE_CONTROLLER = "firmware";
	public static final String SEND_FIRMWARE = "sendFirmware";
	public static final String GET_JOB_STATUS = "getJobStatus";
	public static final String ABORT_JOB = "requestAbort";
	
	
	/**
	 * id = true without generation, so the caller must set the id before the row is created.
	 */
	@DatabaseField(id = true)
	@Expose
	private Long id;

	@DatabaseField
	@Expose
	private Date jobDate;

	@Expose
	private String origin;

	@DatabaseField(columnName="driver", persisterClass=GsonPersister.class)
	@Expose
	private FirmwareDriver driver;

	/**
	 * Not a column of this table; target rows live in the tables built by the nested classes'
	 * configs.
	 */
	@Expose
	private List<RATarget> targets;
		
	@DatabaseField
	@Expose
	private int batchSize;

	@DatabaseField(columnName="abortRequested")
	@Expose
	private boolean abort;

	@DatabaseField(columnName="fileInfo", persisterClass=GsonPersister.class)
	@Expose
	private FirmwarePayload firmware;			// Firmware file info
	
	/**
	 * Not persisted here; per-target status is stored in the target tables instead.
	 */
	@Expose
	private JobStatus jobStatus;				// Current Status of Job

	/* Constructors needed for ORMLite */
	public FirmwareUpgradeDto() {
	}

	// Copies the job's id, origin, driver, firmware and batch size; raAddress and targets are not used
	public FirmwareUpgradeDto(FirmwareUpgradeDto job, InetAddress raAddress, List<CameraTarget> targets) {
		this.id = job.id;
		this.origin = job.origin;
		this.driver = job.driver;
		this.firmware = job.firmware;
		this.batchSize = job.batchSize;
	}
	
	public boolean isAbort() {
		return abort;
	}

	public void setAbort(boolean abort) {
		this.abort = abort;
	}

	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
		
	/**
	 * A null id goes through String.valueOf(Object) and yields the text "null", not an exception.
	 */
	public String getIdAsString() {
		return String.valueOf(id);
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public int getBatchSize() {
		return this.batchSize;
	}

	/**
	 * Re-applies the clamp on read, covering a value put into the field without the setter; 25
	 * gives 10, -3 gives 10, and 0 stays 0.
	 */
	public int getSafeBatchSize() {
		int size = this.batchSize;
		if (size < 0 || size > MAX_BATCH) {
			size = MAX_BATCH;
		}
		return size;
	}

	/**
	 * Clamps before storing: setBatchSize(25) stores 10, setBatchSize(-1) stores 10,
	 * setBatchSize(7) stores 7.
	 */
	public void setBatchSize(int bSize) {
		int size = bSize;
		if (size > MAX_BATCH || size < 0) {
			size = MAX_BATCH;
		}

		this.batchSize = size;
	}

	public FirmwareDriver getDriver() {
		return driver;
	}

	public void setDriver(FirmwareDriver driver) {
		this.driver = driver;
	}

	public FirmwarePayload getFirmware() {
		return firmware;
	}

	public void setFirmware(FirmwarePayload firmware) {
		this.firmware = firmware;
	}

	public List<RATarget> getTargets() {
		return targets;
	}

	/**
	 * Replaces the list reference wholesale.
	 */
	public void setTarget(List<RATarget> target) {
		this.targets = target;
	}
		
	public Date getJobDate() {
		return jobDate;
	}
	
	public void setJobDate(Date jobDate) {
		this.jobDate = jobDate;
	}
		
	public JobStatus getJobStatus() {
		return jobStatus;
	}

	public void setJobStatus(JobStatus jobStatus) {
		this.jobStatus = jobStatus;
	}

	/**
	 * Fields are package-private so the subclasses' table configs can map them by field name;
	 * aborted starts as false rather than null.
	 */
	public static class Target {
		Integer id;
		InetAddress ipAddress;
		Boolean aborted = false;
		Long jobId;
		JobStatus status;

		public Long getJobId() { return jobId; }
		public void setJobId(Long jobId) { this.jobId = jobId; }

		public InetAddress getIpAddress() {
			return ipAddress;
		}
		
		public void setIpAddress(InetAddress ipAddress) {
			this.ipAddress = ipAddress;
		}
		
		public Boolean getAborted() {
			return aborted;
		}
		
		public void setAborted(Boolean aborted) {
			this.aborted = aborted;
		}		
	
		public JobStatus getStatus() { return status; }
		public void setStatus(JobStatus status) { this.status = status; }
	}
	
	/**
	 * RATarget
	 * 		- RA communications target
	 */
	public static class RATarget extends Target{

		private List<CameraTarget> targets; 

		public RATarget() { }

		public List<CameraTarget> getTargets() { return targets; }
		public void setTargets(List<CameraTarget> targets) { this.targets = targets; }

		/**
		 * Field names given to DatabaseFieldConfig must match the Java field names; the id is
		 * generated, but allowGeneratedIdInsert lets a row keep an id already set.
		 */
		static DatabaseTableConfig<RATarget> getDatabaseTableConfig() {
			List<DatabaseFieldConfig> configs = new ArrayList<DatabaseFieldConfig>();
			DatabaseFieldConfig config;
			
	        config = new DatabaseFieldConfig("id");
	        config.setColumnName("id");
	        config.setGeneratedId(true);
	        config.setAllowGeneratedIdInsert(true);
	        configs.add(config);

	        config = new DatabaseFieldConfig("ipAddress");
	        config.setColumnName("ipAddress");
	        config.setDataPersister(InetAddressPersister.getSingleton());
	        configs.add(config);
	        
	        config = new DatabaseFieldConfig("jobId");
	        config.setColumnName("jobId");
	        configs.add(config);
	        
	        // The nested camera list becomes a single targetDevices column written by
	        // CameraTargetPersister.
	        config = new DatabaseFieldConfig("targets");
	        config.setColumnName("targetDevices");
	        config.setPersisterClass(CameraTargetPersister.class);
	        configs.add(config);
	        
	        config = new DatabaseFieldConfig("aborted");
	        config.setColumnName("aborted");
	        configs.add(config);
	        
	        // Stored as targetStatus here, while the camera table uses the plain column name
	        // status.
	        config = new DatabaseFieldConfig("status");
	        config.setColumnName("targetStatus");
	        configs.add(config);
	        
	        return new DatabaseTableConfig<RATarget>(RATarget.class, "fwTarget", configs);
		}
	}
	
	/**
	 * CameraTarget
	 * 		- RA Camera Target
	 */
	public static class CameraTarget  extends Target {		
		String username;
		String password;
		String manufacturer;		// name of the camera type
		String startVersion;
		String finalVersion;	
		
		public CameraTarget() { }
		
		public String getUsername() {
			return username;
		}
		public void setUsername(String username) {
			this.username = username;
		}
		public String getPassword() {
			return password;
		}
		public void setPassword(String password) {
			this.password = password;
		}
		public String getManufacturer() {
			return manufacturer;
		}
		public void setManufacturer(String manufacturer) {
			this.manufacturer = manufacturer;
		}
		public String getStartVersion() {
			return startVersion;
		}
		public void setStartVersion(String startVersion) {
			this.startVersion = startVersion;
		}
		public String getFinalVersion() {
			return finalVersion;
		}
		public void setFinalVersion(String finalVersion) {
			this.finalVersion = finalVersion;
		}
		
		/**
		 * True when no start version was recorded or the device ended on the version it started
		 * with; start "1.2", final "1.2" gives true, start "1.2", final "2.0" gives false.
		 */
		public boolean isReverted() {
			return (startVersion == null || startVersion.equals(finalVersion));
		}
		/**
		 * A payload without a version counts as success for every camera; otherwise the payload
		 * version must equal finalVersion, so "2.0" against a null finalVersion gives false.
		 */
		public boolean succeeded(FirmwarePayload payload) {
			if (payload == null) {
				throw new InvalidParameterException("Payload cannot be null");
			}
			return (payload.getVersion() == null || payload.getVersion().equals(finalVersion));
		}
		/**
		 * Username and password get no config entry, so they are not columns of fwUpgradeDevices.
		 */
		static DatabaseTableConfig<CameraTarget> getDatabaseTableConfig() {
			List<DatabaseFieldConfig> configs = new ArrayList<DatabaseFieldConfig>();
			DatabaseFieldConfig config;
			
	        config = new DatabaseFieldConfig("id");
	        config.setColumnName("id");
	        config.setGeneratedId(true);
	        config.setAllowGeneratedIdInsert(true);
	        configs.add(config);

	        config = new DatabaseFieldConfig("ipAddress");
	        config.setColumnName("ipAddress");
	        config.setDataPersister(InetAddressPersister.getSingleton());
	        configs.add(config);
	        
	        config = new DatabaseFieldConfig("jobId");
	        config.setColumnName("jobId");
	        configs.add(config);
	        
	        config = new DatabaseFieldConfig("aborted");
	        config.setColumnName("aborted");
	        configs.add(config);
	        
	        config = new DatabaseFieldConfig("manufacturer");
	        config.setColumnName("manufacturer");
	        configs.add(config);

	        config = new DatabaseFieldConfig("status");
	        config.setColumnName("status");
	        configs.add(config);
	        
	        config = new DatabaseFieldConfig("startVersion");
	        config.setColumnName("startVersion");
	        configs.add(config);
	        
	        config = new DatabaseFieldConfig("finalVersion");
	        config.setColumnName("finalVersion");
	        configs.add(config);
	        
	        
	        return new DatabaseTableConfig<CameraTarget>(CameraTarget.class, "fwUpgradeDevices", configs);
		}
	}

	/**
	 * FirmwareDriver
	 * 		- RA driver to communicate to Camera Targets
	 */
	public static class FirmwareDriver {
		String groupId;
		String artifactId;
		String version;

		public FirmwareDriver() {
		}

		public String getGroupId() {
			return groupId;
		}

		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}

		public String getArtifactId() {
			return artifactId;
		}

		public void setArtifactId(String artifactId) {
			this.artifactId = artifactId;
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}
	}

	/**
	 * FirmwarePayload
	 * Firmware info needed for update
	 */
	public static class FirmwarePayload {
		private static Logger log = Logger.getLogger(FirmwarePayload.class);

		String id;
		String filePath;
		String fileSignature;
		String version;
		String originalFileName;

		public FirmwarePayload() {			
		}
		
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public String getFileSignature() {
			return fileSignature;
		}

		public void setFileSignature(String signature) {
			this.fileSignature = signature;
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public String getOriginalFileName() {
			return originalFileName;
		}

		public void setOriginalFileName(String originalFileName) {
			this.originalFileName = originalFileName;
		}
		
		// Compares the Base64 SHA-256 digest of the file against the stored signature
		public Boolean isFileVerified() {

			// Missing path fails without logging, unlike the later failures.
			if (filePath == null) {
				return false;
			}
			
			// Shadows the field; the computed value is later compared with this.fileSignature.
			String fileSignature = "";
			try {
				File file = new File(filePath);
				try (InputStream input = FileUtils.openInputStream(file)) {
					// Reads in 16 KB chunks so large images are hashed without loading them whole.
					byte[] buffer = new byte[16384];
					MessageDigest digest = MessageDigest.getInstance("SHA-256");

					int len;
					while ((len = input.read(buffer)) > 0) {
						digest.update(buffer, 0, len);
					}

					byte[] rawDigest = digest.digest();
					// A 32-byte SHA-256 digest encodes to 44 Base64 characters, the form the
					// stored signature must use.
					fileSignature = Base64.encodeBase64String(rawDigest);
				}
			} catch (Exception e) {
				log.error("An error occurred while processing firmware file", e);
				return false;
			}

			// A null stored signature never equals the computed text, so it always fails here.
			if (!fileSignature.equals(this.fileSignature)) {
				log.error("Invalid firmware: signatures do not match (" + fileSignature + " <-> " + this.fileSignature + ")");
				return false;
			}

			return true;
		}
		
		public void deleteFirmwareFile() {
			// Logs only when the delete succeeds; a failed or skipped delete leaves no trace.
			if (filePath != null && new File(filePath).delete()) {
				log.info("Deleted Firmware File: " + originalFileName);
			}
		}
	}

}
