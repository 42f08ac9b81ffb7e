// Stands in for the Bramelio payment plugin's result data (com.bramelio.plugin.manager.route.dto.
// ResponseParams): a plain stand-in; the stand-in plugin never makes one, since no payment is made.
package com.bramelio.plugin.manager.route.dto;

public class ResponseParams {
}
