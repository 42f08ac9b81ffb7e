/*
 * Fetches the list of MembershipGoods, routing a thrown error through ApiException.handleException
 * and a null result to ApiResponse().
 */
package com.welrinix.camera.network

import com.mt.net.helper.ApiException
import com.mt.net.helper.ApiResponse
import com.welrinix.camera.network.model.goods.MembershipGoods

suspend fun membershipGoodsCall(): ApiResponse<List<MembershipGoods>> {
    return runCatching {
        RoliRepository.api.membershipGoods()
    }.getOrElse { exception ->
        ApiException.handleException(exception)
    } ?: ApiResponse()
}
