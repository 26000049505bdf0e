/*
 * Marker extending NetworkExtras for mediation extras, declaring no members.
 */
package app.mediation.extras;

import com.google.android.gms.ads.mediation.NetworkExtras;

@Deprecated
public interface MediationExtras extends NetworkExtras {}
