/*
 * Full-screen subscription offer with a monthly card, an annual card, a title, a text block and a
 * close button, all sized and placed by hand from the display's pixel size. updateDetails fills
 * the cards' prices from billing product details and records which product id each card stands
 * for. A card tap posts a BuySubscriptionEvent with that id on the default EventBus; before any
 * details arrive, it uses the first configured id that BillingHolder classes as monthly or annual
 * instead. The close button notifies the one registered CloseListener and then hides the view.
 */
package com.zalvatra.common.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.android.billingclient.api.ProductDetails
import com.zalvatra.common.R
import com.zalvatra.common.billing.BillingHolder
import com.zalvatra.common.config.AppConfigHolder
import com.zalvatra.common.event.BuySubscriptionEvent
import com.zalvatra.common.utils.LocaleUtils
import org.greenrobot.eventbus.EventBus
import java.text.DecimalFormat

class SubscriptionLayout : RelativeLayout {
    /**
     * The card's height-to-width factor; titleRatio and subsRatio are width-to-height divisors for
     * the title and subs views.
     */
    private val cardRatio = 1.25
    private val titleRatio = 7.95
    private val subsRatio = 20.27
    private lateinit var phMonth: View
    private lateinit var phAnnual: View
    private lateinit var btnEsc: View
    private lateinit var title: View
    private lateinit var subs: View
    private lateinit var subsText: TextView
    private lateinit var bestValue: View
    private lateinit var rootSubscription: View
    private var cl: CloseListener? = null
    /**
     * These are set by updateDetails and stay null until then, so until it runs the card taps fall
     * back to the configured id list.
     */
    private var monthlySku: String? = null
    private var annualSku: String? = null

    var productDetails: List<ProductDetails>? = null

    constructor(context: Context, attributes: AttributeSet) : super(context, attributes) {
        View.inflate(context, R.layout.subscription_layout, this)

        phMonth = findViewById(R.id.ph_month)!!
        phAnnual = findViewById(R.id.ph_annual)!!
        btnEsc = findViewById(R.id.btn_esc)!!
        title = findViewById(R.id.title)!!
        subs = findViewById(R.id.subs)!!
        subsText = findViewById(R.id.subs_text)!!
        bestValue = findViewById(R.id.bestValue)!!
        rootSubscription = findViewById(R.id.rootSubscription)!!

        // The listener is called before the view is hidden, and the view hides itself even when no
        // listener is set.
        btnEsc.setOnClickListener { l: View? ->
            if (cl != null) cl!!.onClose()
            visibility = GONE
        }
        // Uses the id from updateDetails, or else the first configured id that
        // BillingHolder.isMonthly accepts; if neither exists, the tap does nothing.
        phMonth.setOnClickListener { l: View? ->
            var sku = monthlySku
            if (sku == null) {
                for (id in AppConfigHolder.config.billingProductIds) {
                    if (BillingHolder.isMonthly(id)) {
                        sku = id
                        break
                    }
                }
            }
            if (sku != null) EventBus.getDefault().post(BuySubscriptionEvent(sku, this))
        }
        // This is the same lookup as for the monthly card, but using BillingHolder.isAnnual.
        phAnnual.setOnClickListener {
            var sku = annualSku
            if (sku == null) {
                for (id in AppConfigHolder.config.billingProductIds) {
                    if (BillingHolder.isAnnual(id)) {
                        sku = id
                        break
                    }
                }
            }
            if (sku != null) EventBus.getDefault().post(BuySubscriptionEvent(sku, this))
        }

        // Moves the badge to the end of its parent's child order, so it is drawn above its
        // siblings.
        bestValue.bringToFront()
        TextViewCompat.setAutoSizeTextTypeWithDefaults(subsText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)

        adjustLayout()
    }

    fun addCloseListener(cl: CloseListener) {
        this.cl = cl
    }

    /**
     * Every size here comes from w, a quarter of the screen width. On a 1920x1080 screen, w=480
     * and h=600; both cards sit at y=240, with the monthly card at x=360 and the annual one at
     * x=1080, so a 240 px gap is left and the pair is centred on 960.
     */
    fun adjustLayout() {
        val sw = context.resources.displayMetrics.widthPixels
        val sh = context.resources.displayMetrics.heightPixels
        // adjust cards
        val w = sw / 4
        val h = w * cardRatio
        val lpCard = LayoutParams(w, h.toInt())
        // Both cards share one LayoutParams object, so a later change to it resizes both.
        phMonth.layoutParams = lpCard
        phAnnual.layoutParams = lpCard
        // adjust cards coords
        phMonth.y = (sh / 2 - h / 2.0).toFloat()
        phAnnual.y = (sh / 2 - h / 2.0).toFloat()
        phMonth.x = (sw / 2 - w * 1.25).toFloat()
        phAnnual.x = phMonth.x + w * 1.5f
        // adjust title
        val titleWidth = w * 2.5
        val lpTitle = LayoutParams(titleWidth.toInt(), (titleWidth / titleRatio).toInt())
        title.layoutParams = lpTitle
        // adjust title coords
        title.x = (sw / 2 - (titleWidth / 2).toInt()).toFloat()
        // This is a quarter of the height left over beside the cards. In the example, (1080-600)/4
        // = 120, so the title, about 150 px tall, is centred on y=120.
        val rest = (sh - h) / 4.toDouble()
        title.y = (rest - titleWidth / titleRatio / 2).toFloat()
        // adjust subs
        val subsWidth = w * 1.5
        val lpSubs = LayoutParams(subsWidth.toInt(), (subsWidth / subsRatio).toInt())
        subs.layoutParams = lpSubs
        // adjust subs coords
        subs.x = sw / 2 - subsWidth.toFloat() / 2
        // Places subs below the cards, at 120*2.85+600 = 942 in the example.
        subs.y = (rest * 2.85 + h).toFloat()
        // adjust subs text
        val lpSubsText = LayoutParams(subsWidth.toInt(), sh / 2)
        subsText.layoutParams = lpSubsText
        // The text block starts at 95% of the screen height and is half a screen tall, so it runs
        // past the bottom edge; the root below is made 1.6 screens tall to hold it.
        subsText.y = sh * 0.95f
        subsText.x = subs.x
        // adjust bestValue
        val lpBest = LayoutParams((w.toFloat() / 2.5f).toInt(), w / 5)
        bestValue.layoutParams = lpBest
        // The 192x96 badge sits over the annual card's left edge, at x=1080-144=936 and
        // y=240+390=630 in the example.
        bestValue.x = (phAnnual.x - 0.3 * w).toFloat()
        bestValue.y = (phAnnual.y + h * 0.65).toFloat()

        // adjust parent
        val lpParent = FrameLayout.LayoutParams(sw, (sh * 1.6).toInt())
        rootSubscription.layoutParams = lpParent
    }

    @SuppressLint("SetTextI18n")
    fun updateDetails(productDetails: List<ProductDetails>) {
        this.productDetails = productDetails
        if (productDetails.isEmpty()) {
            Toast.makeText(context, context.resources.getText(R.string.verify_internet), Toast.LENGTH_LONG).show()
            return
        }
        for (detail in productDetails) {
            val currencyCode = detail.subscriptionOfferDetails?.first()?.pricingPhases?.pricingPhaseList?.first()?.priceCurrencyCode ?: detail.oneTimePurchaseOfferDetails?.priceCurrencyCode ?: "USD"
            val sc = LocaleUtils.getCurrencySymbol(currencyCode)
            val id = detail.productId
            val price = if (BillingHolder.isMonthly(id)) 109.99f else (if (BillingHolder.isAnnual(id)) 809.99f else 109.99f)
            val priceMicro = detail.subscriptionOfferDetails?.first()?.pricingPhases?.pricingPhaseList?.first()?.priceAmountMicros ?: detail.oneTimePurchaseOfferDetails?.priceAmountMicros ?: price.toLong()
            val priceFormat = detail.subscriptionOfferDetails?.first()?.pricingPhases?.pricingPhaseList?.first()?.formattedPrice ?: detail.oneTimePurchaseOfferDetails?.formattedPrice ?: price.toString()
            // An in-app product (one premium purchase) has no card of its own: like its fallback
            // price above, it takes the monthly card.
            if (!BillingHolder.isAnnual(id)) {
                monthlySku = id
                // Converts micros to units, so 9990000 becomes 9.99. A one-character currency
                // symbol goes after the number and a longer one goes before it.
                val _price = priceMicro.toDouble() / 1000000
                if (sc.length == 1) {
                    phMonth.findViewById<TextView>(R.id.tv_price)!!.text = "$_price" + " " + sc + this.context.resources.getString(R.string.price_month_clear)
                } else {
                    phMonth.findViewById<TextView>(R.id.tv_price)!!.text = sc + " " + "$_price" + this.context.resources.getString(R.string.price_month_clear)
                }
                phMonth.findViewById<TextView>(R.id.tv_period_billed)!!.text = this.context.resources.getString(R.string.monthly_billed)
            } else if (BillingHolder.isAnnual(id)) {
                annualSku = id
                var _price = priceMicro.toDouble() / 1000000
                if (sc.length == 1) {
                    // Shows the annual price per month, rounded to at most two decimals: 59990000
                    // micros gives 59.99/12 = 4.999…, which prints as 5.
                    _price /= 12
                    val df = DecimalFormat("#.##")
                    val _res = df.format(_price)
                    phAnnual.findViewById<TextView>(R.id.tv_price)!!.text = "$_res" + " " + sc + this.context.resources.getString(R.string.price_month_clear)
                } else {
                    _price /= 12
                    val df = DecimalFormat("#.##")
                    val _res = df.format(_price)
                    phAnnual.findViewById<TextView>(R.id.tv_price)!!.text = sc + " " + "$_res" + this.context.resources.getString(R.string.price_month_clear)
                }
                // Only the annual card gets the trial image, the colorBlue top and a total line
                // built from the store's formatted price; the monthly branch never resets these.
                phAnnual.findViewById<ImageView>(R.id.tv_trial)!!.setImageResource(R.drawable.seven_days)
                phAnnual.findViewById<CardView>(R.id.cvTop)!!.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorBlue))
                phAnnual.findViewById<TextView>(R.id.tv_period_billed)!!.text = this.context.resources.getString(R.string.annual_billed)
                phAnnual.findViewById<TextView>(R.id.tv_period_total)!!.text = this.context.resources.getString(R.string.annual_total, priceFormat)
            }
        }
    }

    interface CloseListener {
        fun onClose()
    }
}
