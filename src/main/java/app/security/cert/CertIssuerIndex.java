/*
 * Indexes certificates by subject name so that findIssuer can find the indexed certificate whose
 * public key verifies a given certificate's signature. The constructor builds the map once. Each
 * lookup matches the subject's issuer name against that map and tests the candidates in the order
 * they were added. Equality and hashing depend only on the map, so two indexes built from the same
 * certificates compare equal.
 */
package app.security.cert;

import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import l6.EqualityKt;

public final class CertIssuerIndex implements IssuerIndex {

    /**
     * Maps each subject principal to an insertion-ordered set of certificates with that subject; a
     * certificate passed twice collapses into one entry.
     */
    public final LinkedHashMap certsByPrincipal;

    public CertIssuerIndex(X509Certificate... certificates) {
        LinkedHashMap map = new LinkedHashMap();
        int count = certificates.length;
        for (int index = 0; index < count; index++) {
            X509Certificate cert = certificates[index];
            X500Principal subject = cert.getSubjectX500Principal();
            Object existing = map.get(subject);
            Object certSet;
            if (existing == null) {
                certSet = new LinkedHashSet();
                map.put(subject, certSet);
            } else {
                certSet = existing;
            }

            Set certs = (Set) certSet;
            certs.add(cert);
        }

        this.certsByPrincipal = map;
    }

    @Override
    public final X509Certificate findIssuer(X509Certificate subjectCert) {
        X509Certificate issuer = null;
        X500Principal issuerPrincipal = subjectCert.getIssuerX500Principal();
        // A missing entry means no indexed certificate carries that issuer name, and null is
        // returned without any signature check.
        Set certs = (Set) certsByPrincipal.get(issuerPrincipal);
        if (certs != null) {
            Iterator iterator = certs.iterator();

            do {
                if (!iterator.hasNext()) {
                    issuer = null;
                    break;
                }

                Object element = iterator.next();
                X509Certificate candidate = (X509Certificate) element;

                // Any exception from verify, whether a bad signature or an unsupported algorithm,
                // moves on to the next candidate; the first key that verifies wins.
                try {
                    subjectCert.verify(candidate.getPublicKey());
                } catch (Exception e) {
                    continue;
                }
                issuer = (X509Certificate) element;
                break;
            } while (true);
        }

        return issuer;
    }

    @Override
    public final boolean equals(Object other) {
        return other == this
                || other instanceof CertIssuerIndex
                && EqualityKt.areEqual(((CertIssuerIndex) other).certsByPrincipal, certsByPrincipal);
    }

    @Override
    public final int hashCode() {
        return certsByPrincipal.hashCode();
    }
}
