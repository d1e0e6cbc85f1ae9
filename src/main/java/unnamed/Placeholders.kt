// Presenter and binding placeholders: the screens use only their types (views come from findViewById).
package unnamed

/**
 * Open, empty base that the presenters extend.
 */
open class BasePresenter

class CommonPresenter : BasePresenter()

class DefaultPresenter : BasePresenter()

/**
 * Open, empty base that the bindings extend.
 */
open class ActivityBinding

class AllFileBinding : ActivityBinding()

class PdfToImageBinding : ActivityBinding()
