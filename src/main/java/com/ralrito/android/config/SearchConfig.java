package com.ralrito.android.config;

/**
 * Status strings must match the server's values exactly. Java string comparison is case-sensitive,
 * so "ok" would not match SEARCH_RESPONSE_RESULT_STATUS_OK.
 */
public class SearchConfig {

    // OK: Las busqueda resultado en una o más ofertas devueltas
    public static final String SEARCH_RESPONSE_RESULT_STATUS_OK = "OK";
    // NO_RESULTS_FOUND: no se han encontrado ofertas para la búsqueda. Todos los parámetros se han aplicado con normalidad
    public static final String SEARCH_RESPONSE_RESULT_STATUS_NO_RESULTS_FOUND = "NO_RESULTS_FOUND";
    // AMBIGUOUS_LOCATION: hay demasiada ambigüedad en la localiación , es necesario localizar al usuario
    public static final String SEARCH_RESPONSE_RESULT_STATUS_AMBIGUOUS_LOCATION = "AMBIGUOUS_LOCATION";
    // LOCATION_NOT_FOUND: La localización no se ha podido encontrar
    public static final String SEARCH_RESPONSE_RESULT_STATUS_LOCATION_NOT_FOUND = "LOCATION_NOT_FOUND";

}
