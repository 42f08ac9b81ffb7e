/*
 * Fieldless type; Gson deserializing into it ignores every received property.
 */
package com.welrinix.camera.network.model.common

class EmptyResponse
