package ch.dorvovel.discharge.network.response;

/**
 * Body of auth/token/check/; nothing reads it.
 */
public class CheckTokenResponse {
}
