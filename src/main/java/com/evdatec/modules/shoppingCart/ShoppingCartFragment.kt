/*
 * Shows the shopping cart held by the host activity's shared MainViewModel and lets the user
 * select rows, change quantities, delete rows and settle. Each onResume asks the view model for
 * the cart, and LiveData observers push the results back into the adapter, the total label and the
 * select-all box, or open PayActivity. UI events change the adapter's Cart objects in place
 * (selected, number) and pass the whole list back to the view model. mFocusCartPosition and
 * mFocusCartNumberView record which row a long press or quantity counter is acting on. The delete
 * dialog and the cartDelOk observer read them later.
 */
package com.evdatec.modules.shoppingCart

import android.graphics.Color
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.R
import com.evdatec.base.BaseFragment
import com.evdatec.data.bean.Cart
import com.evdatec.dialog.BaseDialog
import com.evdatec.modules.main.MainViewModel
import com.evdatec.modules.main.MainActivity
import com.evdatec.modules.commodity.detail.FoodDetailActivity
import com.evdatec.modules.pay.PayActivity
import com.evdatec.utils.CommonUtils
import com.evdatec.utils.GlideUtils
import com.evdatec.view.CartNumberView

/**
 * 购物车列表
 */
class ShoppingCartFragment : BaseFragment() {
    /**
     * Taken from MainActivity, not created here, so the fragment and its activity share one cart
     * state. It is assigned in onActivityCreated, before any adapter listener can run.
     */
    private lateinit var mViewModel: MainViewModel
    /**
     * The counter that opened the delete dialog by reaching 0. It stays null when a long press
     * opened it, so cancelling has nothing to reset.
     */
    private var mFocusCartNumberView:CartNumberView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.shopping_cart_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast requires the fragment to be hosted by MainActivity.
        mViewModel = (mActivity as MainActivity).mViewModel
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        recyclerView.adapter = mAdapter

        mAdapter.setOnItemLongClickListener(object : BaseQuickAdapter.OnItemLongClickListener {
            override fun onItemLongClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int): Boolean {
                // The position is remembered so the confirm dialog and the later cartDelOk
                // observer act on this row, and no counter is left for cancelling to reset.
                // Returning true consumes the press, so the row's click does not follow.
                mFocusCartPosition = position
                mFocusCartNumberView = null
                showDelTipDialog()
                return true
            }
        })


        //购物车列表获取成功
        mViewModel.cartListData.observe(viewLifecycleOwner, object : Observer<List<Cart>?> {
            override fun onChanged(list: List<Cart>?) {
                mAdapter.setNewData(list)

                // The select-all listener is installed again each time a cart list arrives. Until
                // the first list arrives, clicking the box changes only the box itself.
                requireView().findViewById<AppCompatCheckBox>(R.id.allSelectView).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val allSelectView = requireView().findViewById<AppCompatCheckBox>(R.id.allSelectView)
                        if (allSelectView.isChecked) {
                            //选中购物车中的所有商品
                            mAdapter.data.forEach {
                                // Only sellable rows are selected. With stock 3 and goods_status
                                // null a row is selected; with stock 0, or goods_status 0, it
                                // stays unselected.
                                it.selected = it.stock > 0 && (it.goods_status==null || it.goods_status!=0)
                            }
                            mAdapter.notifyDataSetChanged()
                            mViewModel.cartPrice(mAdapter.data)
                        } else {
                            //取消选中购物车中的所有商品
                            mAdapter.data.forEach {
                                it.selected = false
                            }
                            mAdapter.notifyDataSetChanged()
                            // Deselecting everything posts "0" straight to the total instead of
                            // asking the view model to compute it. The cartPriceCalculateOk
                            // observer then redraws the label.
                            mViewModel.cartPriceCalculateOk.postValue("0")
                        }
                    }
                })

            }
        })

        //结算
        requireView().findViewById<TextView>(R.id.settleView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                //获取用户信息后结算
                CommonUtils.requestUser(mActivity) { mViewModel.cartSettle(mAdapter.data) }
            }
        })

        //购物车 删除商品
        mViewModel.cartDelOk.observe(viewLifecycleOwner, object : Observer<Boolean?> {
            override fun onChanged(b: Boolean?) {
                // The row removed is the one remembered by the long press or counter. If no
                // position was recorded, nothing is removed.
                mFocusCartPosition?.let {
                    mAdapter.remove(it)
                }
            }
        })

        //计算总价成功
        mViewModel.cartPriceCalculateOk.observe(viewLifecycleOwner, object : Observer<String?> {
            override fun onChanged(s: String?) {
                showTotalMoney(s.toString())
            }
        })

        mViewModel.gotoPay.observe(viewLifecycleOwner, object : Observer<ArrayList<Cart>?> {
            override fun onChanged(list: ArrayList<Cart>?) {
                // Sends the list to PayActivity under "key_content". That works because
                // ArrayList<Cart> can be put as a serializable extra.
                startActivity(Intent(mActivity, PayActivity::class.java)
                        .putExtra("key_content", list))
            }
        })

        mViewModel.cartNotSelected.observe(viewLifecycleOwner, object : Observer<Boolean?> {
            override fun onChanged(b: Boolean?) {
                val allSelectView = requireView().findViewById<AppCompatCheckBox>(R.id.allSelectView)
                // This sets plain text on the select-all box, replacing the styled total that
                // showTotalMoney builds.
                allSelectView.text = "总计 (不含优惠）：¥0"
            }
        })

        mViewModel.isAllCheckShoppingCar.observe(viewLifecycleOwner, object : Observer<Boolean?> {
            override fun onChanged(t: Boolean?) {
                val allSelectView = requireView().findViewById<AppCompatCheckBox>(R.id.allSelectView)
                allSelectView?.let {
                    // A null value leaves the box unchecked.
                    it.isChecked = t?:false
                }
            }
        })

        // Shows a zero total before any cart data or price result arrives.
        showTotalMoney("0")
    }

    private fun showTotalMoney(money: String) {
        // The styled total is written as the label of the select-all checkbox. That box serves as
        // both the toggle and the price display.
        SpanUtils.with(requireView().findViewById<AppCompatCheckBox>(R.id.allSelectView))
                .append("总计").setFontSize(17, true)
                .append("（不含优惠）：").setFontSize(13, true)
                .append("¥$money").setFontSize(18, true).setForegroundColor(Color.parseColor("#FF3660"))
                .create()

    }

    override fun onResume() {
        super.onResume()
        // The cart is reloaded every time the fragment resumes, including on return from
        // PayActivity or FoodDetailActivity.
        mViewModel.cartList()
    }

    /**
     * Adapter position of the row being deleted or edited, shared by the long-press listener, the
     * counter listener, the delete dialog and the cartDelOk observer.
     */
    private var mFocusCartPosition: Int? = null
    /**
     * Built when the fragment is constructed. Its listeners read mViewModel only when they fire,
     * after onActivityCreated has set it.
     */
    private val mAdapter = object : BaseQuickAdapter<Cart, BaseViewHolder>(R.layout.shopping_cart_list_item) {
        override fun convert(helper: BaseViewHolder?, item: Cart?) {
            if (helper == null || item == null) return

            //图片
            GlideUtils.display(mRequests, item.image_url?.get(0), helper.getView<ImageView>(R.id.imageView))
            //产品
            helper.setText(R.id.nameView, item.name)
            //价格
            helper.setText(R.id.priceView, item.current_price_show())
            //购买数量
            helper.setText(R.id.numberView, item.number.toString())
            //规格
            helper.setText(R.id.specView, "数量：${item.number}   规格：${item.fname ?: ""}")


            //最后一个item 不展示分割线
            val position = helper.layoutPosition
            // With 3 rows, positions 0 and 1 show the view4 divider and position 2 hides it.
            if (position == data.size - 1) {
                helper.setVisible(R.id.view4, false)
            } else {
                helper.setVisible(R.id.view4, true)
            }

            // goods_status==0 下架
            if (item.goods_status==1&&item.stock <= 0) {
                //当前商品已售完
                helper.setVisible(R.id.checkedView, false)
                // Order matters here: status 1 with stock ≤ 0 is tested first, then status 0. A
                // row with null status and stock 0 falls to the last branch and stays selectable
                // here, although select-all skips it. setVisible(false) hides the checkbox and
                // counter but keeps their space. setGone(id, true) shows a view and setGone(id,
                // false) removes it.
                helper.setVisible(R.id.cartNumberView, false)
                helper.setGone(R.id.iv_shelves, false)
                helper.setGone(R.id.view_shelves, true)
                helper.setGone(R.id.iv_circle_sold_out, true)
            } else if (item.goods_status == 0) {  //商品下架展示状态
                helper.setVisible(R.id.checkedView, false)
                helper.setVisible(R.id.cartNumberView, false)
                // The off-shelf case shows iv_shelves and view_shelves and removes
                // iv_circle_sold_out, the reverse of the first branch for those two icons.
                helper.setGone(R.id.iv_shelves, true)
                helper.setGone(R.id.view_shelves, true)
                helper.setGone(R.id.iv_circle_sold_out, false)


            } else {
                helper.setVisible(R.id.checkedView, true)
                helper.setVisible(R.id.cartNumberView, true)
                helper.setGone(R.id.iv_circle_sold_out, false)
                helper.setGone(R.id.iv_shelves, false)
                helper.setGone(R.id.view_shelves, false)

            }



            //商品选择
            val checkedView = helper.getView<AppCompatCheckBox>(R.id.checkedView)
            // Views are recycled, so the box is reset from the model on every bind.
            checkedView.isChecked = item.selected
            checkedView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The new state is written into the Cart itself, so cartPrice, allCheckCar and
                    // select-all all see it through data.
                    item.selected = checkedView.isChecked
                    //请求计算价格
                    mViewModel.cartPrice(data)


                    //判断当前条目是否全部选中状态
                    mViewModel.allCheckCar(data)
                    //判断当前item是否全部选中
                    val allSelectView = requireView().findViewById<AppCompatCheckBox>(R.id.allSelectView)
                    // data.all counts unsellable rows too. With one sold-out row in the list, the
                    // box stays unchecked even when every sellable row is selected. The
                    // isAllCheckShoppingCar observer may set it again.
                    allSelectView.isChecked = (data.all { it.selected })


                }
            })

            //修改购物车商品购买数量
            val cartNumberView = helper.getView<CartNumberView>(R.id.cartNumberView)


            cartNumberView.setOnNumberChangeListener(object : CartNumberView.OnNumberChangeListener {
                override fun change(number: Int, oldNumber: Int) {
                    // The position is read when the number changes, not at bind time, so it
                    // matches the row's current place.
                    mFocusCartPosition = helper.layoutPosition

                    mFocusCartNumberView = cartNumberView
                    //购买数量改变
                    item.number = number.toLong()
                    // Reaching 0 asks to delete the row instead of sending a quantity change.
                    if (number == 0) {
                        //删除提示弹窗
                        showDelTipDialog()
                    } else {
                        LogUtils.e("修改数量")

                        // Sends the difference, not the new total. Going from 2 to 3 sends "1";
                        // going from 3 to 2 sends "-1".
                        mViewModel.cartAdd(item.g_id.toString(), item.type.toString(), (number - oldNumber).toString(), item.id.toString(), item.selected, data)

                    }
                }
            })

            helper.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    //进入商品详情

                    if (item.goods_status!=null&&item.goods_status == 0) {

                        ToastUtils.showShort("该商品已下架")

                        return
                    }
                   // The detail screen receives the goods id g_id, not the cart row id.
                   startActivity(Intent(mActivity, FoodDetailActivity::class.java)
                            .putExtra("key_content", item.g_id))
                }
            })
        }

    }

    /**
     * Confirming only sends cartDel with the focused row's id and selection plus the full list.
     * The row leaves the adapter later, when cartDelOk fires.
     */
    private fun showDelTipDialog() {
        BaseDialog().setContent("确定删除购物车记录吗？").setSureButtonOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mFocusCartPosition?.let {
                    //删除当前购物车记录
                    mViewModel.cartDel(mAdapter.data[it].id.toString(), mAdapter.data[it].selected, mAdapter.data)
                }
            }
        }).setCancelButtonOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // When a quantity of 0 opened the dialog, cancelling puts that counter back to 1.
                mFocusCartNumberView?.setNumber(1, 1)
            }
        }).show(fragmentManager!!, "")
    }

    override fun onDestroyView() {
        // The soft-input listener is removed from the activity window before the view is torn
        // down.
        KeyboardUtils.unregisterSoftInputChangedListener(mActivity.window)
        super.onDestroyView()
    }


}
