package com.elnoto.libraries.security;

import com.elnoto.db.config.ConfigDao;
import com.elnoto.libraries.config.BasicConfig;
import com.elnoto.libraries.utils.FileSystemUtils;
import com.elnoto.libraries.utils.VmsConfigSetup;
import com.elnoto.v2.libraries.jsonobjects.devicemanagment.VmsCredentialDto;
import com.elnoto.v2.libraries.jsonobjects.devicemanagment.VmsDbCredentialDto;
import com.elnoto.viakoolibraries.utils.log.CustomLoggerAwareLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Default;
import javax.inject.Inject;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;

/**
 * One AES key serves the whole host. DEFAULT_VMS holds it wrapped under a key derived from the
 * host serial number, and START_STORE holds the IV of that wrapping. encrypt gives each value a
 * random IV of its own, kept in front of its ciphertext; values stored before that, under the
 * START_STORE IV, still decrypt. Changing either row alone makes stored ciphertext unreadable.
 */
@Default
@ApplicationScoped
public class EncryptionService {

	public static final String PRNG_ALGORITHM_WINDOWS = "Windows-PRNG";
	public static final String PRNG_ALGORITHM_LINUX = "NativePRNG";
    public static final String PRNG_ALGORITHM_DEFAULT = "SHA1PRNG";
    
    /**
     * The static block below always overwrites this with the platform's native generator, so the
     * SHA1PRNG default is never in effect once the class is loaded.
     */
    public static String PRNG_ALGORITHM = PRNG_ALGORITHM_DEFAULT;

    private final String ALGO = "AES";
    private final String CIPHER = "AES/CBC/PKCS5Padding";
		

    //Static logger cause we need this in a global no static method.
    private static Logger log = CustomLoggerAwareLogger.getLogger(EncryptionService.class.getName());

    /**
     * Stays null if generateSerNumSpec throws, and then wrapping or unwrapping the stored key
     * fails.
     */
    private SecretKeySpec serNumSpec; //Key derived from the host serial number

    static {
        if (SystemUtils.IS_OS_WINDOWS) {
            PRNG_ALGORITHM = PRNG_ALGORITHM_WINDOWS;
        } else {
            PRNG_ALGORITHM = PRNG_ALGORITHM_LINUX;
        }
    }
    
    // Lets inject the ConfigDAO to pull data from the database
    @Inject private ConfigDao dao;

    @Inject private CredentialService credentialService;

    /**
     * This should be called to initialize this bean.
     */
    @PostConstruct
    public void initialize() {

        // Must run before genKey or getRealKey, since both wrap or unwrap the stored key with it.
        try {
            serNumSpec = generateSerNumSpec();
        } catch (NoSuchAlgorithmException ex) {
            log.error("", ex);
        }

        /* Does not have keys -> generate them*/
        if (!hasPrivateIV()) {
            log.info("In here = EncryptionUtils");
            // There are three start states. START_STORE present means nothing to do. Neither row
            // means a fresh key. DEFAULT_VMS without START_STORE is the old IV-less format, which
            // is migrated here.
            if (!hasEncryptionKey()) {
                try {
                    genKey();
                } catch (IOException | GeneralSecurityException ex) {
                    log.error("", ex);
                }
            } else {
                // has no Private IV but an old key: move keys and apply new EncryptKey
                /* NEED TO MIGRATE TO NEW ENCRYPTED KEY*/
                if (moveKey()) {
                    log.info("Lets migrate the Vms Passwords");
                    // moveKey has already copied the old key to DEFAULT_VMS_OLD, because genKey
                    // overwrites DEFAULT_VMS and migratePassword still needs the old key to read
                    // VMS_PASS.
                    try {
                        // generate new Key
                        genKey();

                        //Do actual MIGRATING
                        migratePassword();
                    } catch (IOException | GeneralSecurityException ex) {
                        log.error("", ex);
                    }
                }
            }
        } else {
            log.info("Migration not needed!");
        }

    }

    /*******************************Just Testing********************************/
    /***********************************************************************************************************************/
    /********************************************************************************************************************/
    void main(String[] args) {

        /*Test encrypt a string.*/
        String strToEncrypt = "VICTOR";
        try {
            log.debug("Before: " + strToEncrypt);

            byte[] encrypted = this.encrypt(strToEncrypt);
            
            log.debug("Encr: " + Arrays.toString(encrypted));
            byte[] decrypted = this.decrypt(encrypted);
            log.debug("After: " + Arrays.toString(decrypted));
        } catch (GeneralSecurityException | IOException ex) {
            log.debug("COULD NOT ENCRYPT");
            log.error("", ex);
        }

        /*******Test Generate Serial Num Spec to see if I get the same random numbers*/
        try {
            // The three keys should print identical bytes, since the derivation is seeded from the
            // serial number alone.
            log.debug("Got serNumSpec1: " + Arrays.toString(generateSerNumSpec().getEncoded()));
            log.debug("Got serNumSpec2: " + Arrays.toString(generateSerNumSpec().getEncoded()));
            log.debug("Got serNumSpec3: " + Arrays.toString(generateSerNumSpec().getEncoded()));
        } catch (NoSuchAlgorithmException e) {
            log.error("Could not generate SerNumSpec");
        }

    }


    /*******************************END Just Testing********************************/
    /***********************************************************************************************************************/
    /********************************************************************************************************************/


    /******************* BEGIN DATABASE Interactivity *******************/

    /**
     * Check SQLDatabase for Key
     *
     * @return
     */
    private boolean hasEncryptionKey() {

        // Only a missing row returns false; a SQL error is logged and counts as the key being
        // present.
        try {
            dao.getValueByKey("DEFAULT_VMS");
        } catch (SQLException ex) {
            log.error("", ex);
        } catch (ConfigDao.ValueNotInDBException ex) {
            return false;
        }

        return true;
    }

    /**
     * Check SQLDatabase for IV
     *
     * @return
     */
    private boolean hasPrivateIV() {

        // Same rule as hasEncryptionKey: a SQL error counts as the IV being present.
        try {
            dao.getValueByKey("START_STORE");
        } catch (SQLException ex) {
            log.error("", ex);
        } catch (ConfigDao.ValueNotInDBException ex) {
            return false;
        }

        return true;

    }

    /**
     * Move existing key to DEFAULT_VMS_OLD
     *
     * @return
     */
    private boolean moveKey() {

        // Returns false if DEFAULT_VMS is missing or the copy fails, and then no migration runs.
        try {
            dao.addOrUpdateKeyValue("DEFAULT_VMS_OLD", dao.getValueByKey("DEFAULT_VMS"));
        } catch (SQLException ex) {
            log.error("", ex);
            return false;
        } catch (ConfigDao.ValueNotInDBException ex) {
            return false;
        }
        return true;
    }

    /******************* END DATABASE Interactivity *******************/


    /******************* BEGIN *******************************/
    /**
     * Migrate Vms Passwords to the newest Encrypted Key and possibly to newest encrypted Key.
     *
     *
     */
    private void migratePassword() {

        VmsCredentialDto vmsCredentialsDto = null;



        try {
            // This file in the working directory marks the migration as done, and it is written in
            // both branches.
            File vmsPropFile=new File("vms-migration.properties");
            if (!vmsPropFile.exists()) {
                log.info("Attempting to migrate VMS credentials");


                // Opening the stream creates the marker before any credential is read, so an
                // exception later still leaves it, and the next start skips migration.
                OutputStream fos = new FileOutputStream(vmsPropFile);




                //These are the variables that we will migrate. Load from older password store.
                String username = null;
                String password = null;


                String usernameVmsSql = null;
                String passwordVmsSql = null;

                //Grab old Username and password from VMS PROP FILE
                String usernameVmsIni = VmsConfigSetup.getVmsLogin();
                // INI credentials count only when both parts are non-null.
                String passwordVmsIni = VmsConfigSetup.getDecryptedVmsPassword();

                if ((usernameVmsIni != null) && (passwordVmsIni != null)) {
                    log.info("Got VMS credentials from INI");
                    username = usernameVmsIni;
                    password = passwordVmsIni;
                }
                // Get VMS password from SQL if exists
                try {
                    // Only SQL and missing-row errors are ignored here. A failure loading the old
                    // key or decrypting VMS_PASS propagates to the outer catch and ends the
                    // migration.
                    usernameVmsSql  = dao.getValueByKey("VMS_LOGIN");
                    passwordVmsSql = decryptOLD(dao.getValueByKeyAsBytes("VMS_PASS"),getRealKeyOLD());
                }
                catch (SQLException | ConfigDao.ValueNotInDBException e) {

                }


                // AFTER PROPPERTIES FILE !!  If pulled from SQL database, overwrite previous credentials
                if ((usernameVmsSql != null) && (passwordVmsSql != null) && (!passwordVmsSql.equals(""))) {
                    // SQL values win over the INI values, but only when the password is non-empty.
                    log.info("Got VMS credentials from SQL");
                    username  = usernameVmsSql;
                    password = passwordVmsSql;
                }


                // At this point we should have the password here to save into the new store
                // lets save into the new credential store.
                if (username != null && password != null && !password.equals("")) {
                    // The same pair is stored as both the VMS and the VMS database credential,
                    // tagged with the host serial number.
                    vmsCredentialsDto = new VmsCredentialDto();
                    vmsCredentialsDto.setUsername(username);
                    vmsCredentialsDto.setPassword(password);
                    vmsCredentialsDto.setSerialNumber(BasicConfig.getHostV2SerialNumber());
                    credentialService.setCredentials(vmsCredentialsDto);

                    VmsDbCredentialDto vmsDbCredentialsDto = new VmsDbCredentialDto();
                    vmsDbCredentialsDto.setUsername(username);
                    vmsDbCredentialsDto.setPassword(password);
                    vmsDbCredentialsDto.setSerialNumber(BasicConfig.getHostV2SerialNumber());
                    credentialService.setCredentials(vmsDbCredentialsDto);



                    // Setup the props value and stuff
                    Properties vmsProperties=new Properties();

                    //Lets mark saying files found so we dont migration again!
                    vmsProperties.setProperty("vmsCredentialsFound", String.valueOf(true));
                    // Encrypted with the key genKey has just written, then Base64-encoded for the
                    // properties file.
                    vmsProperties.setProperty("vmsUsername", Base64.encodeBase64String(this.encrypt(username)));
                    vmsProperties.setProperty("vmsPassword", Base64.encodeBase64String(this.encrypt(password)));
                    vmsProperties.store(fos, "Migrated VMS Data");

                    log.info("Successfully migrated VMS credentials");


                    //clear out the old credentials
                    try {
                        // Old copies are removed only after the new store and the marker file are
                        // written. A failure here is only logged, and the migration still counts
                        // as done.
                        clearCredentials();
                    }
                    catch (Exception e) {
                        log.error("Exception in clearing old creds",e);
                    }

                } else {
                    //mark nothing found.
                    Properties vmsProperties=new Properties();

                    //Lets mark saying nothing found so we dont migration again!
                    vmsProperties.setProperty("vmsCredentialsFound", String.valueOf(false));
                    vmsProperties.store(fos, "Migrated VMS Data");

                    log.warn("No credentials to migrate");
                }
            }
            else {
                log.warn("VMS credentials already migrated");
            }




        }

        catch (IOException e) {
            log.error("General error migrating VMS data",e);
        } catch (GeneralSecurityException e) {
            log.error("Error encrypting password", e);
        }

    }

    /**
     * Attempt to clear the VMS credentials from the old methods of storage
     * @throws Exception if not successful
     */
    private void clearCredentials() throws Exception {



        /* START GET RID OF ANY KIND OF SAVED OLD PASSWORDS*/
        File vmsIni=new File("vmsLoginFile.ini");

        // A missing INI is fine. Only a failed delete throws, and then the database rows are kept.
        if (vmsIni.exists() && !vmsIni.delete()) {
            throw new Exception("Could not delete INI");
        }


        // LETS ALSO DELETE THE VMS LOGIN/PASSWORD out of the DB
        dao.deleteKeyAndValue("VMS_LOGIN");
        dao.deleteKeyAndValue("VMS_PASS");
        /* END GET RID OF ANY KIND OF SAVED OLD PASSWORDS*/
    }
    /******************* END VMS Password CLEANUP *******************/

    /**
     * Generate the Serial Number Key
     *
     * @return
     */
    private SecretKeySpec generateSerNumSpec() throws NoSuchAlgorithmException {

        KeyGenerator keyGen = KeyGenerator.getInstance(ALGO);

        String serNum = BasicConfig.getHostV2SerialNumber();
        //Hash serial number to get the same key every time.
        String hashedSerNum = DigestUtils.sha512Hex(serNum);

        // This is fixed to SHA1PRNG rather than PRNG_ALGORITHM. Seeded before any output, it
        // yields the same sequence each time, so the same serial gives the same key on every
        // start. The native generators mix in system entropy, so the wrapped key could not be
        // unwrapped after a restart.
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        random.setSeed(hashedSerNum.getBytes());

        keyGen.init(random);
        SecretKey secretKey = keyGen.generateKey();
        byte[] serNumKey = secretKey.getEncoded();


        return new SecretKeySpec(serNumKey, ALGO);

    }

    /**
     * Generate a random key and IV and store them in the database
     *
     * @throws IOException
     * @throws GeneralSecurityException
     */
    private void genKey() throws IOException, GeneralSecurityException {
        // Get the KeyGenerator
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance(ALGO);

            // Unlike generateSerNumSpec, this uses the unseeded platform generator, so every call
            // yields a new key and IV.
            SecureRandom random = SecureRandom.getInstance(PRNG_ALGORITHM);
            keyGen.init(random);
            SecretKey secretKey = keyGen.generateKey();

            // THis is the PRIVATE key bytes.
            byte[] realKey = secretKey.getEncoded();

            // 16 bytes matches the AES block size that CBC requires for the IV.
            byte[] ivBytes = new byte[16]; //IV is always 16 bytes in length!
            random.nextBytes(ivBytes);
            IvParameterSpec iv = new IvParameterSpec(ivBytes);

            // Get SerialNumberHash
            String hashedSerialNum = DigestUtils.sha256Hex(BasicConfig.getHostV2SerialNumber());


            //convert to byte array
            byte[] serialBytes = hashedSerialNum.getBytes();

            //Grab our concated values
            byte[] keyToEncodeForDisk = new byte[realKey.length + serialBytes.length];
            // The plaintext is the raw key followed by the SHA-256 hex of the serial. With a
            // 16-byte key that is 16 + 64 = 80 bytes, padded to 96 by PKCS5 and stored as 128
            // Base64 characters.
            System.arraycopy(realKey, 0, keyToEncodeForDisk, 0, realKey.length);
            System.arraycopy(serialBytes, 0, keyToEncodeForDisk, realKey.length, serialBytes.length);

            /******* Encrypt using internal APIS*/
            byte[] encryptedKeyForDisk = _encrypt(keyToEncodeForDisk, serNumSpec, iv);

            // Store our Start (IV) and Append to the DB.
            try {
                // The key was wrapped under this new IV, so DEFAULT_VMS and START_STORE must
                // always be replaced together. Anything encrypted under the previous pair no
                // longer decrypts.
                dao.addOrUpdateKeyValue("DEFAULT_VMS", new String(Base64.encodeBase64(encryptedKeyForDisk)));
                dao.addOrUpdateKeyValue("START_STORE", new String(Base64.encodeBase64(ivBytes)));
            } catch (SQLException e) {
            }
        } catch (NoSuchAlgorithmException e) {
            log.error("", e);
        }

    }

    /**
     * Makes a random IV, loads the key, then encrypts password; the IV goes in front of the result
     *
     * @param input - Password
     * @return byte[] of encrypted PWD
     */
    @Deprecated
    public byte[] encrypt(String input) throws GeneralSecurityException,
            NoSuchPaddingException, IOException {
        return encrypt(input.getBytes());
    }

    public byte[] encrypt(char[] input) throws GeneralSecurityException,
            NoSuchPaddingException, IOException {
        return encrypt(charToByte(input));
    }

    public byte[] encrypt(byte[] input) throws GeneralSecurityException,
            NoSuchPaddingException, IOException {
        // A format byte, then the IV: 16n+1 bytes in all, which _decrypt tells from a value of
        // 16n bytes stored under the START_STORE IV.
        byte[] head = new byte[17];
        getSecureRandom().nextBytes(head);
        head[0] = 1;
        return ArrayUtils.addAll(head, _encrypt(input, getRealKey(), new IvParameterSpec(head, 1, 16)));
    }

    private byte[] _encrypt(byte[] input, SecretKeySpec key, IvParameterSpec iv) throws GeneralSecurityException, NoSuchPaddingException {
        // AES/CBC/PKCS5Padding with an IV
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);

        //encrypt
        return cipher.doFinal(input);
    }

    /**
     * Takes the IV from the input (or DataStore (STARTSTORE) for a value stored without one), loads
     * the key, then decrypts password
     *
     * @param input - byte[] to decrypt
     * @return char[] of PWD
     */
    public char[] decryptToChar(byte[] input) throws GeneralSecurityException,
            NoSuchPaddingException, IOException {
        return byteToChar(_decrypt(input, getRealKey(), getIV()));
    }

    public byte[] decrypt(byte[] input) throws GeneralSecurityException,
            NoSuchPaddingException, IOException {
        return _decrypt(input, getRealKey(), getIV());
    }

    /**
     * Decrypt a string.
     *
     * @param input
     * @return
     * @throws GeneralSecurityException
     * @throws NoSuchPaddingException
     */
    @Deprecated //Don't use this key!
    public String decryptOLD(byte[] input, SecretKeySpec key) throws GeneralSecurityException,
            NoSuchPaddingException {
        //create a cipher
        Cipher cipher = Cipher.getInstance(ALGO);

        //initialize
        cipher.init(Cipher.DECRYPT_MODE, key);

        //decrypt
        return new String(cipher.doFinal(input));
    }

    private byte[] _decrypt(byte[] input, SecretKeySpec key, IvParameterSpec iv) throws GeneralSecurityException {
        // A value of encrypt brings its IV after the format byte; the wrapped key and values
        // stored before (16n bytes) decrypt under the given IV.
        int offset = 0;
        if (input.length % 16 == 1) {
            iv = new IvParameterSpec(input, 1, 16);
            offset = 17;
        }

        //createa cipher
        Cipher cipher = Cipher.getInstance(CIPHER);

        //initialize
        cipher.init(Cipher.DECRYPT_MODE, key, iv);

        //decrypt
        return cipher.doFinal(input, offset, input.length - offset);
    }


    /**
     * getRealKey is one of the internal methods for passwordDecryption
     * Drawn from SQL DB - Problems gracefully
     *
     * @return SecretKeySpec Key to decrypt/encrypt
     * @throws IOException
     * @throws GeneralSecurityException
     */
    private SecretKeySpec getRealKey() throws IOException,
            GeneralSecurityException {
        byte[] encryptedKeyFromDisk = null;
        byte[] keySerNum;

        try {
            encryptedKeyFromDisk = Base64.decodeBase64(dao.getValueByKey("DEFAULT_VMS"));
        } catch (SQLException | ConfigDao.ValueNotInDBException ex) {
            throw new IOException("Issue grabbing Key from disk");
        }

        try {
            // The wrapped key is unwrapped with the START_STORE IV, as are values stored without
            // an IV of their own.
            keySerNum = _decrypt(encryptedKeyFromDisk, serNumSpec, getIV());
        }catch (BadPaddingException bpe) {
            log.error("Could not load key", bpe);
            // An unwrap failure creates a new key, so data encrypted under the old one no longer
            // decrypts here.
            keySerNum = replaceKey();
        }


        // The first 16 bytes are the random key; the serial hash after them is dropped.
        byte[] realKey = Arrays.copyOfRange(keySerNum, 0, 16);
        return new SecretKeySpec(realKey, ALGO);

    }

    /**
     * Generates a new key when the stored one can't be decrypted;
     * the old encrypted key is written to a backup file first.
     * @return
     */
    private byte[] replaceKey(){
        log.warn("Replacing unretrievable key");
        byte[] encryptedKeyFromDisk = null;
        try {
            encryptedKeyFromDisk = Base64.decodeBase64(dao.getValueByKey("DEFAULT_VMS"));
        } catch (SQLException | ConfigDao.ValueNotInDBException ex) {
            log.error("Issue grabbing Key from disk", ex);
        }
        if (encryptedKeyFromDisk != null) {
            try {
                // The file name carries the old IV, read before genKey replaces it. That IV,
                // together with the serial-derived key, is needed to unwrap the saved bytes.
                FileSystemUtils.writeByteFile(
                        Base64.encodeBase64String(this.getIV().getIV()) + "-" +System.currentTimeMillis(),
                encryptedKeyFromDisk);
            } catch (IOException ex) {
                log.error("", ex);
            }
        }
        try{
            // Writes a new DEFAULT_VMS and START_STORE, which are read back below.
            genKey();
        } catch (GeneralSecurityException | IOException ex) {
            log.error("", ex);
        }

        try {
            encryptedKeyFromDisk = Base64.decodeBase64(dao.getValueByKey("DEFAULT_VMS"));
        } catch (SQLException | ConfigDao.ValueNotInDBException ex) {
            log.error("Issue grabbing Key from disk", ex);
        }
        byte[] keySerNum = null;
        try {
            keySerNum = _decrypt(encryptedKeyFromDisk, serNumSpec, getIV());
        } catch (GeneralSecurityException | IOException e) {
            log.error("Error loading key", e);
        }

        return keySerNum;
    }


    /**
     * getIV is one of the internal methods for passwordDecryption
     * Drawn from SQL DB - Problems gracefully
     *
     * @return IVParamSpec IV to decrypt/encrypt
     * @throws IOException
     */
    private IvParameterSpec getIV() throws IOException {
        byte[] ivBytes;
        try {
            // Throws when START_STORE is missing, so callers never get a default IV.
            ivBytes = Base64.decodeBase64(dao.getValueByKey("START_STORE"));
        } catch (SQLException | ConfigDao.ValueNotInDBException ex) {
            throw new IOException("Issue grabbing IV from disk");
        }

        return new IvParameterSpec(ivBytes);
    }


    /**
     * Converts input char[] to byte[]
     * @param array
     * @return
     */
    @Deprecated
    public byte[] charToByte(char[] array) //maybe static
    {
        byte[] result = new byte[array.length];

        for (int i = 0; i < array.length; i++) {
            // Keeps only the low 8 bits of each char: 'A' (65) stays 65, but char 256 becomes 0.
            result[i] = (byte) array[i];
        }
        return result;
    }

    /**
     * @param array
     * @return
     */
    @Deprecated
    public char[] byteToChar(byte[] array) { //maybe static?
        char[] result = new char[array.length];
        for (int i = 0; i < array.length; i++) {
            // Masked to 0-255, so byte -1 becomes char 0xFF, the char that charToByte took it from.
            result[i] = (char) (array[i] & 0xFF);
        }
        return result;
    }

    @Deprecated
    public SecretKeySpec getRealKeyOLD() throws IOException,
            GeneralSecurityException {


        byte[] encryptedKeyFromDisk = null;
        // Move Old Keys TO NEW

        try {
            // In the old format, DEFAULT_VMS_OLD is unwrapped under the serial-derived key with no
            // IV, and its text is the key followed by the SHA-256 hex of the serial.
            encryptedKeyFromDisk = Base64.decodeBase64(dao.getValueByKey("DEFAULT_VMS_OLD"));
        } catch (SQLException | ConfigDao.ValueNotInDBException ex) {
            throw new IOException("Issue grabbing Key from disk");
        }

        String keySerNum = decryptOLD(encryptedKeyFromDisk, serNumSpec);

        // Get SerialNumberHash

        String hashedSerialNum = BasicConfig.getHostV2SerialNumber();

        hashedSerialNum = DigestUtils.sha256Hex(hashedSerialNum); //SHA 256 -- BAD
        // Removing the hash text leaves the key, whose bytes come back through the default
        // charset.
        String realKey = keySerNum.replace(hashedSerialNum, "");

        return new SecretKeySpec(realKey.getBytes(), ALGO);

    }


    /****************************************** End Old Stuff**************************************************/


    public static SecureRandom getSecureRandom() {
        try {
            // Falls back to a default SecureRandom when the native algorithm is unavailable.
            return SecureRandom.getInstance(PRNG_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            log.error("Could not get instance of " + PRNG_ALGORITHM);
            return new SecureRandom();
        }
    }


}
