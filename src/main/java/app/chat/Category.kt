/*
 * Plain holder for a category's name, icon and keyword list, with no checks.
 */
package app.chat

class Category(
    val name: String,
    val icon: String,
    val keywords: List<String>
)
