/*
 * Builds, checks and serializes X.509 material with Bouncy Castle: RSA key pairs, PKCS#10 signing
 * requests and self-signed certificates, plus checks of hostnames, validity dates and request
 * signatures. The static initializer registers the "BC" provider, which key generation and
 * certificate conversion later ask for by name. ASN1Attribute carries an OID, a value and a
 * critical flag. It feeds both request attributes and certificate extensions, and request
 * attributes ignore the flag. The nested Gson adapters turn X500Name, PKCS#10 requests and
 * ASN1Attribute into JSON strings or objects and back.
 */
package com.elnoto.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.elnoto.libraries.security.EncryptionService;
import com.elnoto.security.Fletcher32;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import sun.security.util.HostnameChecker;

@SuppressWarnings("deprecation")
public class CertificateUtils {

    private static Logger log = Logger.getLogger(CertificateUtils.class);

    /**
     * OIDs of the key usage, subject alternative name and basic constraints extensions, taken from
     * the deprecated X509Extensions constants, which is why the class suppresses deprecation
     * warnings; callers can pair them with values in ASN1Attribute.
     */
    public static final ASN1ObjectIdentifier KEY_USAGE = 
            new ASN1ObjectIdentifier(X509Extensions.KeyUsage.getId());
    public static final ASN1ObjectIdentifier SUBJECT_ALT_NAME = 
            new ASN1ObjectIdentifier(X509Extensions.SubjectAlternativeName.getId());
    public static final ASN1ObjectIdentifier BASIC_CONSTRAINTS = 
            new ASN1ObjectIdentifier(X509Extensions.BasicConstraints.getId());
    /**
     * getCertificateId returns this, lower-cased, when a certificate cannot be encoded.
     */
    public static final String IDENTITY = "elnoto";

    /**
     * Defaults used by the no-argument getKeyPair: 4096-bit RSA.
     */
    private static final String KEY_ALGO = "RSA";
    private static final int KEY_SIZE = 4096;

    /**
     * One OID/value pair that getSigningRequest adds as a request attribute and getSelfSigned adds
     * as a certificate extension.
     */
    public static class ASN1Attribute {
        ASN1ObjectIdentifier oid;
        ASN1Encodable value;
        /**
         * Read only by getSelfSigned, where it becomes the extension's critical flag; the
         * two-argument constructor sets it to false.
         */
        boolean isCrtitical;
        public ASN1Attribute(
                ASN1ObjectIdentifier oid, 
                ASN1Encodable value) {
            this.oid = oid;
            this.value = value;
            this.isCrtitical = false;
        }
        public ASN1Attribute(
                ASN1ObjectIdentifier oid, 
                ASN1Encodable value,
                boolean isCrtitical) {
            this.oid = oid;
            this.value = value;
            this.isCrtitical = isCrtitical;
        }
    }

    static {
        // Registers Bouncy Castle once per JVM if no provider named "BC" exists, because later
        // calls request "BC" by name; a failure is only logged, so those later lookups fail
        // instead.
        try {
            log.debug("Initializing security providers");
            if (Security.getProvider("BC") == null) {
                Security.addProvider(new BouncyCastleProvider());
            }
        }
        catch (Exception e) {
            log.error("Error adding Bouncy Castle provider", e);
        }
    }


    /**
     * Get the certificateId from the certificate
     */
    public static String getCertificateId(Certificate cert) {
        try {
            // The id has the form "elnoto-" plus 8 hex digits of the Fletcher32 checksum over the
            // DER encoding, then the notAfter date as mmddyy. %<T reuses the same date argument.
            // For example, checksum 0x1A2B3C4D gives "elnoto-1a2b3c4d-" followed by the six date
            // digits. Only X509Certificate is accepted, and the cast is not guarded.
            return String.format("viakoo-%08x-%Tm%<Td%<Ty", 
                    Fletcher32.compute(cert.getEncoded()),
                    ((X509Certificate)cert).getNotAfter()).toLowerCase();
        }
        catch (CertificateEncodingException e) {
            log.error("Error computing certificateId", e);
            // On encoding failure every certificate gets the same id, "elnoto".
            return IDENTITY.toLowerCase();
        }
    }



    /**
     * Turn a map of <GeneralName type identifier, value> into a sequence of GeneralNames
     */
    public static DERSequence getSubjectAltNames(Map<Integer, String> names) {
        // Entries become GeneralName objects in the map's iteration order, so the order of names
        // in the sequence follows the map implementation, and an empty map yields an empty
        // sequence. Each key must be a GeneralName tag such as GeneralName.dNSName (2), and the
        // string constructor interprets the value according to that tag.
        ArrayUtils.Builder seqBuilder = new ArrayUtils.Builder(new ASN1Encodable[0]);
        for (Map.Entry<Integer, String> e : names.entrySet()) {
            seqBuilder.append(new GeneralName(e.getKey().intValue(), e.getValue()));
        }
        return new DERSequence((ASN1Encodable[])seqBuilder.build());
    }

    /**
     * Generate an asymmetric key pair with the default algorithm and key size.
     * 
     * @return the generated key pair
     */
    public static KeyPair getKeyPair() throws NoSuchProviderException, NoSuchAlgorithmException {
        return getKeyPair(KEY_ALGO, KEY_SIZE);
    }

    /**
     * Generate an asymmetric key pair.
     * 
     * @return the generated key pair
     */
    public static KeyPair getKeyPair(String keyAlgo, int keySize) throws NoSuchProviderException, NoSuchAlgorithmException {
        // The "BC" provider comes from the static initializer; the random source is the PRNG
        // algorithm named by EncryptionService, seeded by the platform.
        KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance(keyAlgo, "BC");
        SecureRandom secureRandom = SecureRandom.getInstance(EncryptionService.PRNG_ALGORITHM);
        keyGenerator.initialize(keySize, secureRandom);
        return keyGenerator.generateKeyPair();
    }

    /**
     * Build a PKCS#10 certificate signing request signed with the key pair's private key.
     * 
     * @return the signing request
     */
    public static PKCS10CertificationRequest getSigningRequest(
            KeyPair keyPair,
            String sigAlgo,
            X500Name subject,
            Set<ASN1Attribute> attributes) throws OperatorCreationException {
        // The request binds the subject to the public key; each attribute is added under its OID,
        // and isCrtitical plays no part here.
        PKCS10CertificationRequestBuilder builder = 
                new JcaPKCS10CertificationRequestBuilder(subject, keyPair.getPublic());
        for (ASN1Attribute attr : attributes) {
            builder.addAttribute(attr.oid, attr.value);
        }
        JcaContentSignerBuilder signerBuilder = new JcaContentSignerBuilder(sigAlgo);
        // The signature made with the matching private key is what checkRequest later verifies
        // against the public key inside the request.
        ContentSigner signer = signerBuilder.build(keyPair.getPrivate());
        return builder.build(signer);
    }


    /**
     * Generate a self-signed certificate valid for one year from now.
     * 
     * @return the generated certificate
     */
    public static X509Certificate getSelfSigned(
            KeyPair keyPair,
            String sigAlgo,
            X500Name subject,
            Set<ASN1Attribute> attributes) throws CertificateException, OperatorCreationException, IOException {

        // One millisecond timestamp supplies both notBefore and the serial number, so two
        // certificates created in the same millisecond share a serial number.
        long currentTime = System.currentTimeMillis();
        Date notBefore = new Date(currentTime);
        BigInteger serialNumber = new BigInteger(Long.toString(currentTime));
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(notBefore);
        // Calendar adds one calendar year and clamps the day, so a notBefore of 29 February gives
        // a notAfter of 28 February the following year.
        calendar.add(Calendar.YEAR, 1);
        Date notAfter = calendar.getTime();
        
        return getSelfSigned(keyPair, sigAlgo, subject, serialNumber, notBefore, notAfter, attributes);
    }


    /**
     * The subject is passed as both issuer and subject, which makes the certificate self-signed.
     * Each ASN1Attribute becomes an extension with its own critical flag, and the signed holder is
     * converted through the BC provider into a JCA X509Certificate.
     */
    public static X509Certificate getSelfSigned(
            final KeyPair keyPair,
            final String sigAlgo,
            final X500Name subject,
            final BigInteger serialNumber,
            final Date notBefore,
            final Date notAfter,
            Set<ASN1Attribute> attributes) throws OperatorCreationException, CertificateException, IOException {
        
        final JcaX509v3CertificateBuilder certificateBuilder =
                new JcaX509v3CertificateBuilder(subject,
                        serialNumber,
                        notBefore, 
                        notAfter,
                        subject,
                        keyPair.getPublic());
        for (ASN1Attribute attr : attributes) {
            certificateBuilder.addExtension(attr.oid, attr.isCrtitical, attr.value);
        }
        final ContentSigner contentSigner = 
                new JcaContentSignerBuilder(sigAlgo).build(keyPair.getPrivate());
        return new JcaX509CertificateConverter()
                .setProvider("BC")
                .getCertificate(certificateBuilder.build(contentSigner));
    }


    /*
     * check that certificate is valid for subject as a server certificate
     * 
     */

    public static void checkCertificate(
            String subject, 
            X509Certificate certificate) throws CertificateException {
        // The hostname check runs first and throws CertificateException when subject does not
        // match the names in the certificate under TLS rules; the validity dates are checked only
        // after a match.
        HostnameChecker.getInstance(HostnameChecker.TYPE_TLS).match(subject, certificate);
        checkCertificate(certificate);
    }

    public static void checkCertificate(X509Certificate certificate) throws CertificateNotYetValidException, CertificateExpiredException {
        // Compares the current time with notBefore and notAfter only; nothing about the issuer or
        // signature chain is checked.
        certificate.checkValidity();
    }

    public static void checkRequest(String subject, PKCS10CertificationRequest request) throws CertificateException {
        // The signature is verified before any name comparison, so a request with a bad signature
        // fails even when its name matches.
        checkRequest(request);

        // X509Principal exposes every common name value of the request subject; with several CN
        // entries, any one of them can match.
        X509Principal eSubject = new X509Principal(request.getSubject());

        // A match on the subject name (its common name, case ignored) is the only way this method
        // returns normally.
        for (Object commonName : eSubject.getValues(X509Principal.CN)) {
            if (subject.equalsIgnoreCase(commonName.toString())) {
                return;
            }
        }

        Attribute[] altNameAttributes = request.getAttributes(X509Extensions.SubjectAlternativeName);
        // The attribute's one value is the GeneralNames sequence; a request may carry no such attribute.
        GeneralName[] altNames = altNameAttributes.length == 0 ? new GeneralName[0]
                : GeneralNames.getInstance(altNameAttributes[0].getAttributeValues()[0]).getNames();
        // alternative names are not matched yet
        for (GeneralName name : altNames) {
        }
        throw new CertificateException("Subject does not match");
    }


    public static void checkRequest(PKCS10CertificationRequest request) throws CertificateException {
        try {
            // The verifier uses the public key carried in the request itself, so success proves
            // the requester holds the matching private key, not who the requester is.
            boolean bad = !request.isSignatureValid(
                    new JcaContentVerifierProviderBuilder().build(
                            request.getSubjectPublicKeyInfo()));
            if (bad) {
                throw new CertificateException("Request signature invalid");
            }
        }
        catch (OperatorCreationException | PKCSException e) {
            throw new CertificateException("Could not check request", e);
        }
    }


    /**
     * helper class for deserializing X500Name 
     */
    public static class X500NameJsonSerializer implements 
        JsonSerializer<X500Name>,
        JsonDeserializer<X500Name> {
        private Logger log = Logger.getLogger(X500NameJsonSerializer.class);
        
        @Override
        public X500Name deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Both directions use the X500Name string form: a JSON string "CN=host,O=org" becomes
            // that name, and toString writes it back.
            log.debug("got value: " + json);
            return new X500Name(json.getAsString());
        }
        
        @Override
        public JsonElement serialize(X500Name src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.toString());
        }
    }

    /**
     * helper class for deserializing PKCS10CertificationRequest
     */
    public static class PKCS10CertificationRequestSerializer implements 
        JsonSerializer<PKCS10CertificationRequest>,
        JsonDeserializer<PKCS10CertificationRequest> {
        private Logger log = Logger.getLogger(PKCS10CertificationRequestSerializer.class);

        @Override
        public PKCS10CertificationRequest deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            log.debug("got value: " + json);
            try {
                // The JSON string holds Base64 of the request's encoded bytes. An IOException
                // while parsing is logged, and null is returned instead of failing the whole
                // parse.
                return new PKCS10CertificationRequest(Base64.decodeBase64(json.getAsString()));
            }
            catch (IOException e) {
                log.error("Error deserializing csr", e);
                return null;
            }
        }

        @Override
        public JsonElement serialize(PKCS10CertificationRequest src, Type typeOfSrc, JsonSerializationContext context) {
            try {
                return new JsonPrimitive(Base64.encodeBase64String(src.getEncoded()));
            }
            catch (IOException e) {
                log.error("Error serializing csr", e);
                // On encoding failure an empty string is written instead of failing the whole
                // serialization.
                return new JsonPrimitive("");
            }
        }
    }


    /**
     * helper class for serializing ASN1Attribute
     */
    public static class ASN1AttributeJsonSerializer implements 
        JsonSerializer<ASN1Attribute>,
        JsonDeserializer<ASN1Attribute> {
        private Logger log = Logger.getLogger(ASN1AttributeJsonSerializer.class);

        @Override
        public ASN1Attribute deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                // Expects an object with oid (dotted string), value (Base64 of the encoded ASN.1
                // value) and critical (boolean), the layout serialize writes. A missing key makes
                // jo.get return null, and the resulting NullPointerException is not caught here.
                JsonObject jo = json.getAsJsonObject();
                return new ASN1Attribute(
                        new ASN1ObjectIdentifier(jo.get("oid").getAsString()),
                        ASN1Primitive.fromByteArray(org.apache.commons.net.util.Base64.decodeBase64(jo.get("value").getAsString())),
                        jo.get("critical").getAsBoolean());
            }
            catch (IOException e) {
                log.error("Error deserializing attribute: " + json, e);
                return null;
            }
        }

        @Override
        public JsonElement serialize(ASN1Attribute src, Type typeOfSrc, JsonSerializationContext context) {
            try {
                JsonObject jo = new JsonObject();
                jo.add("oid", new JsonPrimitive(src.oid.getId()));
                // The value is stored as the encoded bytes of its ASN.1 primitive, which
                // ASN1Primitive.fromByteArray parses back in deserialize; both directions use the
                // commons-net Base64 codec.
                jo.add("value", new JsonPrimitive(org.apache.commons.net.util.Base64.encodeBase64String(src.value.toASN1Primitive().getEncoded())));
                jo.add("critical", new JsonPrimitive(src.isCrtitical));
                return jo;
            }
            catch (IOException e) {
                log.error("Error serializing attribute", e);
                return null;
            }
        }
    }
}
