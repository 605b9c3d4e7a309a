/*
 * Stand-in for the device's package signatures, under Robolectric: the APK signature check of
 * Android's package parser (android.util.apk.ApkSignatureVerifier), and the installed app signed
 * with the device's key.
 */
package com.obbetia.stub.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningDetails;
import android.content.pm.parsing.result.ParseInput;
import android.content.pm.parsing.result.ParseResult;
import android.util.apk.ApkSignatureVerifier;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Android reads an APK's v1 (JAR) signature through StrictJarFile, whose native zip calls
 * Robolectric lacks, so getPackageArchiveInfo(path, GET_SIGNATURES) fails for every APK. Here the
 * JDK's JarFile verifies it instead, as Android does: every entry outside META-INF/ must be signed
 * by the same signers, whose first certificates become the package's signatures; an unsigned or
 * altered package fails to parse. Use with @Config(shadows = ShadowApkSignatureVerifier.class).
 * signInstalled gives the installed app the certificate of the device's key (the PKCS12 store in
 * -Dtvpie.device.key, alias "device", made by the build, which signs the update package with it).
 */
@Implements(value = ApkSignatureVerifier.class, isInAndroidSdk = false)
public class ShadowApkSignatureVerifier {

    @Implementation
    protected static ParseResult<SigningDetails> verify(ParseInput input, String apkPath, int minSignatureSchemeVersion) {
        try (JarFile jar = new JarFile(apkPath, true)) {
            CodeSigner[] signers = null;
            for (JarEntry entry : Collections.list(jar.entries())) {
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    in.readAllBytes(); // checks the entry's digest; its signers are known after
                }
                if (entry.getCodeSigners() == null || (signers != null && !Arrays.equals(signers, entry.getCodeSigners()))) {
                    return input.error(PackageManager.INSTALL_PARSE_FAILED_NO_CERTIFICATES,
                            "Package " + apkPath + " has no or other certificates at entry " + entry.getName());
                }
                signers = entry.getCodeSigners();
            }
            List<Signature> signatures = new ArrayList<>();
            for (CodeSigner signer : signers) {
                signatures.add(new Signature(signer.getSignerCertPath().getCertificates().get(0).getEncoded()));
            }
            return input.success(new SigningDetails(signatures.toArray(new Signature[0]), SigningDetails.SignatureSchemeVersion.JAR));
        } catch (Exception e) {
            return input.error(PackageManager.INSTALL_PARSE_FAILED_NO_CERTIFICATES, "Failed to collect certificates from " + apkPath, e);
        }
    }

    /** The installed app carries the certificate of the device's key as its signature. */
    public static void signInstalled(Context context) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("tvpie.device.key", "target/device-key/device.p12"))) {
            keys.load(in, "changeit".toCharArray());
        }
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature(keys.getCertificate("device").getEncoded())};
    }
}
