/*
 * Exercises LPCertFilter on XML rule documents loaded into a FilteringContext, with certificate
 * chains generated at test time. setUp builds a root and an intermediate CA once and loads the
 * example document with its pinned root digest swapped for ours. Each test then issues end
 * certificates that differ from a compliant baseline in one property, and checks acceptance,
 * per-condition results and per-subfilter errors. Helpers build one-condition documents, capture
 * console dumps, and issue certificates with a chosen key, signature algorithm, validity start,
 * key usage and extended key usage.
 */
package com.tordafen.lpcertfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tordafen.lpcertfilter.display.console.ConsoleResultsDumper;
import com.tordafen.lpcertfilter.engine.FilteringContext;
import com.tordafen.lpcertfilter.engine.FilteringContextException;
import com.tordafen.lpcertfilter.results.CertificateNotCompliantException;
import com.tordafen.lpcertfilter.results.FilterConfigurationException;
import com.tordafen.lpcertfilter.results.FilteringRulesResult;
import com.tordafen.lpcertfilter.results.SubFilterResult;
import com.tordafen.lpcertfilter.subfilters.PublicKeySizeSubFilter;
import com.tordafen.lpcertfilter.subfilters.SubjectDNSubFilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * LPCertFilter over the example document (src/test/resources/.../example.xml) and chains made here:
 * end (CN=Alice,O=Example) <- CN=Test CA,O=Example <- CN=Test Root,O=Example.
 */
public class LPCertFilterTest {

    /**
     * Milliseconds in one day, used for validity offsets.
     */
    private static final long DAY = 86400000L;
    private static final String ROOT = "CN=Test Root,O=Example", CA = "CN=Test CA,O=Example", ALICE = "CN=Alice,O=Example";
    /**
     * Key usage bits of a compliant signing certificate. Adding keyCertSign makes
     * KeyUsageSubFilter reject, as in rejectsEachSubFilterRule.
     */
    private static final int SIGNING = KeyUsage.digitalSignature | KeyUsage.nonRepudiation;
    /**
     * Usage bits given to the root and to the CA.
     */
    private static final int CA_USAGE = KeyUsage.keyCertSign | KeyUsage.cRLSign;
    /**
     * Extended key usages of the compliant baseline. Replacing clientAuth with serverAuth makes
     * ExtendedKeyUsageSubFilter reject.
     */
    private static final KeyPurposeId[] CLIENT_MAIL = {KeyPurposeId.id_kp_clientAuth, KeyPurposeId.id_kp_emailProtection};

    /**
     * Created once in setUp and shared by all tests. endKeys is reused for most end certificates,
     * so only the property under test changes.
     */
    private static KeyPair rootKeys, caKeys, endKeys;
    private static X509Certificate root, ca;
    private static LPCertFilter filter;

    @BeforeClass
    public static void setUp() throws Exception {
        // 2048-bit keys meet the size rule that the 1024-bit key in rejectsEachSubFilterRule
        // breaks.
        rootKeys = keys(2048);
        caKeys = keys(2048);
        endKeys = keys(2048);
        // Self-signed: subject and issuer are both ROOT, and it is signed with its own private
        // key. It is valid from one day ago until a year from now.
        root = cert(ROOT, rootKeys.getPublic(), ROOT, rootKeys.getPrivate(), "SHA256withRSA", 1, -1, CA_USAGE, true);
        // Signed by the root's private key, so root to CA is a verifiable link.
        ca = cert(CA, caKeys.getPublic(), ROOT, rootKeys.getPrivate(), "SHA256withRSA", 2, -1, CA_USAGE, true);
        // The example pins its own root: pin ours instead.
        String pin = hex(MessageDigest.getInstance("SHA-256").digest(root.getEncoded()));
        // The replaced string is the pin shipped in the example document. If that pin changes, the
        // replace matches nothing and pinnedRoot rejects our root.
        filter = new LPCertFilter(context(read("example.xml").replace("64B1DB8A950260749909CE4BF1D8F640E390711F5EFD2D4FBAEA77ADBBCD23A8", pin)));
    }

    @Test
    public void acceptsSigningChainByIdAndDumpsVerdict() throws Exception {
        // The compliant baseline: valid from yesterday, with the signing usages, a critical
        // keyUsage extension, and clientAuth plus emailProtection.
        X509Certificate[] chain = {alice(endKeys, "SHA256withRSA", -1, SIGNING, true, CLIENT_MAIL), ca, root};
        FilteringRulesResult result = filter.validate(chain, "signature");
        assertTrue(result.isAccepted());
        // The Description key is resolved in the document's MessagesBundles (language depends on the JVM).
        assertTrue(result.getDescription(), result.getDescription().contains("signature"));
        // validIn2040 is false (NotAfter with a fixed date): only "!validIn2040" lets the chain pass.
        assertFalse(result.getResults().get("validIn2040").computeValue());
        assertTrue(filter.validate(chain, "simple").isAccepted());
        // The Id for a plain signing certificate works on the end certificate alone.
        assertTrue(filter.validate(new X509Certificate[] {chain[0]}, "signing").isAccepted());

        // dump echoes the captured text to the real stdout and also returns it for these checks.
        String out = dump(result);
        assertTrue(out, out.contains("Filtering Rules Result state: true"));
        assertTrue(out, out.contains("####### Condition pinnedRoot"));
        assertTrue(out, out.contains("#### SubFilter: DigestSubFilter"));
        assertTrue(out, out.contains("Details: ")); // validIn2040's rejection
    }

    @Test
    public void rejectsEachSubFilterRule() throws Exception {
        // Insertion order keeps failures in the order listed. Each key is the name of the
        // subfilter expected to reject that certificate.
        Map<String, X509Certificate> bad = new LinkedHashMap<>();
        bad.put("KeyUsageSubFilter", alice(endKeys, "SHA256withRSA", -1, SIGNING | KeyUsage.keyCertSign, true, CLIENT_MAIL));
        // fromDays 2 moves NotBefore two days into the future, so the certificate is not yet
        // valid.
        bad.put("NotBeforeSubFilter", alice(endKeys, "SHA256withRSA", 2, SIGNING, true, CLIENT_MAIL));
        // A fresh 1024-bit key, below the 2048-bit minimum that the details text below cites.
        bad.put("PublicKeySizeSubFilter", alice(keys(1024), "SHA256withRSA", -1, SIGNING, true, CLIENT_MAIL));
        bad.put("SignatureAlgorithmSubFilter", alice(endKeys, "SHA1withRSA", -1, SIGNING, true, CLIENT_MAIL));
        // Different subject and serial, but still signed by the CA key, so the chain link holds
        // and the subject DN is what differs.
        bad.put("SubjectDNSubFilter", cert("CN=Mallory,O=Elsewhere", endKeys.getPublic(), CA, caKeys.getPrivate(), "SHA256withRSA", 9, -1, SIGNING, true, CLIENT_MAIL));
        bad.put("ExtendedKeyUsageSubFilter", alice(endKeys, "SHA256withRSA", -1, SIGNING, true, KeyPurposeId.id_kp_serverAuth, KeyPurposeId.id_kp_emailProtection));
        // critical=false makes the keyUsage extension non-critical, the only change from the
        // baseline.
        bad.put("ExtensionsSubFilter", alice(endKeys, "SHA256withRSA", -1, SIGNING, false, CLIENT_MAIL));
        for (Map.Entry<String, X509Certificate> e : bad.entrySet()) {
            FilteringRulesResult result = filter.validate(new X509Certificate[] {e.getValue(), ca, root}, "signature");
            assertFalse(e.getKey(), result.isAccepted());
            // Index 0 is the end certificate's result within condition signingCert, matching its
            // place in the chain.
            Map<String, SubFilterResult> subResults = result.getResults().get("signingCert")
                    .getCertificateFilteringResults().get(0).getSubFiltersErrors();
            assertTrue(e.getKey(), subResults.get(e.getKey()).getError() instanceof CertificateNotCompliantException);
            // Control: a subfilter that the variation does not touch still accepts, so each
            // rejection is specific.
            assertTrue(e.getKey(), subResults.get("PublicKeyAlgorithmSubFilter").isAccepted());
        }
        // Under Id "signing", on the end certificate alone, condition rsaSigningKey reports the
        // size error with both bit counts.
        CertificateNotCompliantException size = (CertificateNotCompliantException) filter
                .validate(new X509Certificate[] {bad.get("PublicKeySizeSubFilter")}, "signing").getResults()
                .get("rsaSigningKey").getCertificateFilteringResults().get(0).getSubFiltersErrors().get("PublicKeySizeSubFilter").getError();
        assertEquals("Key size 1024 bits, required >= 2048 bits", size.getDetails());
    }

    @Test
    public void dsaKeySizeIsThatOfItsPrime() throws Exception {
        // A DSA key's y may have fewer bits than its prime p: take such a key, its size is still 2048.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        generator.initialize(2048);
        KeyPair dsa;
        // The loop stops at the first key whose y is shorter than 2048 bits, so the test always
        // runs on the case it targets.
        do {
            dsa = generator.generateKeyPair();
        } while (((DSAPublicKey) dsa.getPublic()).getY().bitLength() >= 2048);
        // A DSA key in a certificate that the CA's RSA key signs. validate throws if the size
        // check fails, which fails the test.
        new PublicKeySizeSubFilter(2048).validate(alice(dsa, "SHA256withRSA", -1, SIGNING, true));
    }

    @Test
    public void digestIssuerAndRawExpressions() throws Exception {
        X509Certificate end = alice(endKeys, "SHA256withRSA", -1, SIGNING, true, CLIENT_MAIL);
        // Same subject, issuer and key as the root but serial 77, so its encoding, and hence its
        // digest, differs from the pinned one.
        X509Certificate otherRoot = cert(ROOT, rootKeys.getPublic(), ROOT, rootKeys.getPrivate(), "SHA256withRSA", 77, -1, CA_USAGE, true);
        FilteringRulesResult pinned = filter.validate(new X509Certificate[] {end, ca, otherRoot}, "signature");
        assertFalse(pinned.isAccepted());
        // Index 2 is the root's place in the chain.
        assertFalse(pinned.getResults().get("pinnedRoot").getCertificateFilteringResults().get(2)
                .getSubFiltersErrors().get("DigestSubFilter").isAccepted());

        X509Certificate[] chain = {end, ca, root};
        // validateWithExpression takes a boolean expression over condition Ids instead of an
        // expression Id.
        assertTrue(filter.validateWithExpression(chain, "issuedByTestCA && !otherIssuer && pinnedRoot").isAccepted());
        assertFalse(filter.validateWithExpression(chain, "signingCert && otherIssuer").isAccepted());
        // Since !otherIssuer held above, this is accepted only because caKeyUsage holds.
        assertTrue(filter.validateWithExpression(chain, "otherIssuer || caKeyUsage").isAccepted());
        // A chain too short for DirectIssuer: a global error, the condition is false.
        assertFalse(filter.validateWithExpression(new X509Certificate[] {end}, "issuedByTestCA").isAccepted());

        // forceValidate does not throw on an unknown Id. It returns a rejected result whose entry
        // carries a CertificateFilterException as its global error.
        FilteringRulesResult unknown = filter.forceValidate(chain, "noSuchId");
        assertFalse(unknown.isAccepted());
        assertTrue(unknown.getResults().get("noSuchId").getGlobalFilterError() instanceof CertificateFilterException);
        // An unknown condition inside an expression likewise gives a rejection rather than an
        // exception.
        assertFalse(filter.forceValidateWithExpression(chain, "signingCert && noSuchCondition").isAccepted());
    }

    @Test
    public void anyOfTargetsEmptyRegexExtensionValueAndLists() throws Exception {
        X509Certificate end = alice(endKeys, "SHA256withRSA", -1, SIGNING, true, CLIENT_MAIL);
        // noRoot repeats the CA in the root's place.
        X509Certificate[] good = {end, ca, root}, noRoot = {end, ca, ca};
        // ValidateAll="false": the root alone passing is enough; with no CA passing the condition is false.
        List<FilteringRulesResult> any = filter.validateListWithExpression(Arrays.asList(good, noRoot), "anyCAIsRoot");
        assertEquals(2, any.size());
        assertTrue(any.get(0).isAccepted());
        assertFalse(any.get(1).isAccepted());
        // The chains are in the reverse order of the previous call, and the results follow that
        // order.
        List<FilteringRulesResult> byId = filter.validateList(Arrays.asList(noRoot, good), "signature");
        assertEquals(2, byId.size());
        assertFalse(byId.get(0).isAccepted());
        assertTrue(byId.get(1).isAccepted());

        // An empty regex has nothing to test and accepts (as a pattern it would match no DN).
        new SubjectDNSubFilter("").validate(end);
        X509Certificate[] chain = {end};
        // A keyUsage OID paired with a hex value that differs from the issued extension, so
        // ExtensionsSubFilter rejects with a compliance error.
        FilteringRulesResult value = new LPCertFilter(context(doc(
                "<Extensions><Extension><OID>2.5.29.15</OID><Value>0404030206FF</Value></Extension></Extensions>"))).validate(chain, "e");
        assertFalse(value.isAccepted());
        assertTrue(value.getResults().get("c").getCertificateFilteringResults().get(0).getSubFiltersErrors()
                .get("ExtensionsSubFilter").getError() instanceof CertificateNotCompliantException);
    }

    @Test
    public void malformedDocumentsAreReported() throws Exception {
        // An element outside the schema fails while the context loads, before any validation.
        try {
            context(doc("<SubjectDN>.*</SubjectDN><Unknown/>"));
            fail("unknown element accepted");
        } catch (FilteringContextException expected) {
        }
        X509Certificate[] chain = {alice(endKeys, "SHA256withRSA", -1, SIGNING, true, CLIENT_MAIL)};
        try {
            // An unknown digest name surfaces at validate time as a CertificateFilterException.
            // The loop walks the cause chain to the FilterConfigurationException that names the
            // algorithm.
            new LPCertFilter(context(doc("<Digest DigestAlgName=\"NO-SUCH-DIGEST\" DigestValue=\"00FF\"/>"))).validate(chain, "e");
            fail("unknown digest accepted");
        } catch (CertificateFilterException e) {
            Throwable cause = e;
            while (cause != null && !(cause instanceof FilterConfigurationException)) {
                cause = cause.getCause();
            }
            assertTrue(String.valueOf(cause), cause != null && cause.getMessage().contains("NO-SUCH-DIGEST"));
        }
        // An invalid regex, by contrast, does not throw: the chain is rejected, and the subfilter
        // result carries a FilterConfigurationException.
        FilteringRulesResult badRegex = new LPCertFilter(context(doc("<SubjectDN>CN=(</SubjectDN>"))).validate(chain, "e");
        assertFalse(badRegex.isAccepted());
        assertTrue(badRegex.getResults().get("c").getCertificateFilteringResults().get(0).getSubFiltersErrors()
                .get("SubjectDNSubFilter").getError() instanceof FilterConfigurationException);
    }

    /**
     * Wraps the rules in a minimal document with one condition c, an expression e that is just c,
     * and one message bundle, so validate(chain, "e") tests only those rules.
     */
    private static String doc(String rules) {
        return "<CertFilters Version=\"2.0\"><CertFilterConditions><CertFilterCondition Id=\"c\">" + rules
                + "</CertFilterCondition></CertFilterConditions><CustomTargets/><Expressions><Expression Id=\"e\">c</Expression>"
                + "</Expressions><MessagesBundles><Messages Language=\"\"><Message Key=\"k\">v</Message></Messages></MessagesBundles></CertFilters>";
    }

    /**
     * Loads the XML as UTF-8 bytes into a fresh context.
     */
    private static FilteringContext context(String xml) throws FilteringContextException {
        FilteringContext context = new FilteringContext();
        context.loadContext(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return context;
    }

    private static String read(String name) throws Exception {
        // The resource name is resolved relative to this class's package.
        try (InputStream in = LPCertFilterTest.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * ConsoleResultsDumper writes to System.out, so stdout is swapped for a buffer and restored in
     * finally, even if display throws.
     */
    private static String dump(FilteringRulesResult result) {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            ConsoleResultsDumper.display(result);
        } finally {
            System.setOut(old);
        }
        // Replays the captured text on the original stream.
        old.print(bytes);
        return bytes.toString();
    }

    private static KeyPair keys(int bits) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(bits);
        return generator.generateKeyPair();
    }

    /**
     * End certificate for Alice, signed by the CA key with serial 3. With no eku given, it gets no
     * extended key usage extension.
     */
    private static X509Certificate alice(KeyPair keys, String sigAlg, int fromDays, int keyUsage, boolean critical,
            KeyPurposeId... eku) throws Exception {
        return cert(ALICE, keys.getPublic(), CA, caKeys.getPrivate(), sigAlg, 3, fromDays, keyUsage, critical, eku);
    }

    @SuppressWarnings("deprecation")
    private static X509Certificate cert(String subject, PublicKey key, String issuer, PrivateKey signer, String sigAlg,
            long serial, int fromDays, int keyUsage, boolean critical, KeyPurposeId... eku) throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        generator.setSerialNumber(BigInteger.valueOf(serial));
        generator.setSubjectDN(new X500Principal(subject));
        generator.setIssuerDN(new X500Principal(issuer));
        long now = System.currentTimeMillis();
        // The product is computed as a long because DAY is a long. -1 backdates the start by one
        // day, and 2 puts it two days ahead.
        generator.setNotBefore(new Date(now + fromDays * DAY));
        // NotAfter is always one year from now, whatever fromDays is.
        generator.setNotAfter(new Date(now + 365 * DAY));
        generator.setPublicKey(key);
        generator.setSignatureAlgorithm(sigAlg);
        // Only keyUsage's criticality can vary; extended key usage is always added as
        // non-critical.
        generator.addExtension(Extension.keyUsage, critical, new KeyUsage(keyUsage));
        if (eku.length > 0) {
            generator.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(eku));
        }
        byte[] der = generator.generate(signer).getEncoded();
        // Re-parses the DER through the platform CertificateFactory, so the filter receives
        // certificates from the standard factory.
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    private static String hex(byte[] data) {
        // Upper-case hex, zero-padded to two digits per byte so leading zero bytes survive. Signum
        // 1 reads the bytes as unsigned. For example, {0x00, 0x0A} gives "000A".
        return String.format("%0" + data.length * 2 + "X", new BigInteger(1, data));
    }
}
