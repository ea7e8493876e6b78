// Stand-in for Google Play services (common API): play-services-base only works with the Play
// services app, which is absent here, so this plain Java version is used instead.
package com.google.android.gms.common.api;

/** Names a Play services API for GoogleApiClient.Builder.addApi, such as LocationServices.API. */
public final class Api {
}
