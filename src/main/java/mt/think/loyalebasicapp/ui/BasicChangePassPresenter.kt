package mt.think.loyalebasicapp.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import mt.think.loyalebasicapp.repository.DataCash
import mt.think.loyalebasicapp.repository.Repository
import mt.think.loyalebasicapp.ui.ui_data_models.UiChangePassDataModel
import mt.think.loyalebasicapp.ui.ui_parents.BaseActivity
import mt.think.loyalebasicapp.ui.ui_parents.BaseFragment
import mt.think.loyalebasicapp.ui.ui_parents.BaseFragmentPresenter
import mt.think.loyalebasicapp.ui.ui_parents.MainActivityPresenterBase

open class BasicChangePassPresenter(fragment: BaseFragment<*>) : BaseFragmentPresenter(fragment) {

    /**
     * Resolved at construction, so the fragment must already be attached to a BaseActivity whose
     * presenter is a MainActivityPresenterBase, or this throws.
     */
    private val activityPresenter: MainActivityPresenterBase = (fragment.activity!! as BaseActivity<*>).getPresenter()
            as MainActivityPresenterBase

    override fun getActivityPresenter(): MainActivityPresenterBase {
        return activityPresenter
    }

    /**
     * Must stay below activityPresenter because initializers run in order, and
     * getActivityPresenter() would return null if this ran first.
     */
    private val repository: Repository<out DataCash> = getActivityPresenter().repository

    open val onSuccessHandler: () -> Unit = { backToPrevScreen() }

    override fun getRepository(): Repository<out DataCash> = repository

    fun performResetPassword(changePassData: UiChangePassDataModel) {

        setJob(GlobalScope.launch {
            val responsePassChange = getRepository().performChangePass(changePassData)

            // Result handling touches the UI, so it switches to the main thread.
            withContext(Dispatchers.Main) {
                if (responsePassChange.isSucceed) {
                    onSuccessHandler.invoke()
                } else {
                    // A 401 logs the user out instead of showing the messages.
                    if (responsePassChange.errorCode != null && responsePassChange.errorCode == 401) {
                        getActivityPresenter().performLogout()
                    } else {
                        // Messages are shown one per line.
                        val errorStringBuilder = StringBuilder()
                        responsePassChange.errorMessages!!.forEach {
                            errorStringBuilder.append("$it\n")
                        }
                        getActivityPresenter().activity.showError(errorStringBuilder.toString())
                    }
                }
            }
        })

    }


}
