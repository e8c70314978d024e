package product.list

/**
 * One page of the product picker: its list and its tab title.
 */
class ProductTab(var fragment: ProductListFragment, position: Int, var title: String)
