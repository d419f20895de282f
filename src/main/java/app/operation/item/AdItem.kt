package app.operation.item

/**
 *  广告推广Item
 */
class AdItem : OperationItem()
