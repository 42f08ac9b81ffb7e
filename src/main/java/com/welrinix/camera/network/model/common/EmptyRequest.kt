/*
 * Fieldless placeholder body, which Gson serializes as an empty object.
 */
package com.welrinix.camera.network.model.common

class EmptyRequest
