/*
 * Server response type that adds no fields to those inherited from ServerResponse.
 */
package com.gardatra.egou.response;

import com.gardatra.egou.ServerResponse;

public class SendVerifyResponse extends ServerResponse {
}
