package com.fenrera.app.api

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/** The server's calls; each sends the Authorization value of ApiClient.auth() first. */
interface Api {
    @GET("api/wallet")
    fun wallet(@Header("Authorization") auth: String): Call<WalletOut>

    /** category is all, expenses or invitation. */
    @GET("api/transactions")
    fun txns(@Header("Authorization") auth: String, @Query("category") category: String): Call<TxnOut>

    @GET("api/bank/list")
    fun bankList(@Header("Authorization") auth: String): Call<BankListOut>

    @GET("api/withdrawals")
    fun withdrawals(@Header("Authorization") auth: String): Call<WithdrawListOut>

    /** Binds a card and answers with all bound cards. */
    @FormUrlEncoded
    @POST("api/bank/add")
    fun addCard(
        @Header("Authorization") auth: String,
        @Field("bank_name") bankName: String,
        @Field("account") account: String
    ): Call<BankListOut>

    /** Withdraws to the bound card and answers with the new balance. */
    @FormUrlEncoded
    @POST("api/withdraw")
    fun withdraw(@Header("Authorization") auth: String, @Field("amount") amount: Double): Call<WalletOut>
}

// Every field has a default, so Gson builds these through the no-argument constructor and a key
// missing from the answer keeps its default instead of leaving a null in a non-null field.
data class WalletOut(val balance: Double = 0.0, val currency: String = "")

data class Txn(
    val remark: String = "",
    val date: String = "",
    val direction: String = "",
    val amount: Double = 0.0,
    val status: String = ""
)

data class TxnOut(val transactions: List<Txn> = emptyList())

data class Card(val bank_name: String = "", val account: String = "")

data class BankListOut(val cards: List<Card>? = null)

data class WithdrawItem(
    val amount: Double = 0.0,
    val date: String = "",
    val account: String = "",
    val bank_name: String = "",
    val status: String = ""
)

data class WithdrawListOut(val withdrawals: List<WithdrawItem> = emptyList())
