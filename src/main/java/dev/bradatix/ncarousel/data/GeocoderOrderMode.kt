package dev.bradatix.ncarousel.data

/** Which enabled geocoder is asked first for a place label. */
enum class GeocoderOrderMode {
    PLATFORM_FIRST,
    NOMINATIM_FIRST,
    PHOTON_FIRST,
}
