/*
 * Parses a collapsible group of FAQ entries from JSON. parse reads the faq_* display settings and
 * turns each faq_list element with a non-blank id and description into a FaqItem. It then passes
 * them to create, which returns null when no items remain. The private constructor makes create
 * and parse the only ways to build a group.
 */
package app.chat

import org.json.JSONObject

class FaqGroup private constructor(
        parentId: String,
        itemCount: Int,
        expandText: String,
        expandColor: String,
        collapseText: String,
        collapseColor: String,
        items: List<FaqItem>
){
    val parentId = parentId
    val itemCount = itemCount
    val expandText = expandText
    val expandColor = expandColor
    val collapseText = collapseText
    val collapseColor = collapseColor
    val items = items

    companion object{
        fun create(
            parentId: String,
            itemCount: Int,
            expandText: String,
            expandColor: String,
            collapseText: String,
            collapseColor: String,
            items: List<FaqItem>
        ): FaqGroup? {
            // An empty list yields null, so a group whose faq_list is missing, or whose entries
            // are all filtered out, is dropped.
            if (items.isEmpty()) {
                return null
            }

            return FaqGroup(
                parentId,
                itemCount,
                expandText,
                expandColor,
                collapseText,
                collapseColor,
                items
            )
        }

        fun parse(jsonObj: JSONObject): FaqGroup?{
            val parentId = jsonObj.optString("faq_parent_id")
            // Defaults to 5 when faq_item_count is absent or not a number; it is stored as given
            // and not compared with the number of items here.
            val itemCount =  jsonObj.optInt("faq_item_count", 5)
            val expandText =  jsonObj.optString("faq_expand_text")
            val expandColor =  jsonObj.optString("faq_expand_color")
            val collapseText =  jsonObj.optString("faq_collapse_text")
            val collapseColor =  jsonObj.optString("faq_collapse_color")
            val items = ArrayList<FaqItem>()
            val jsonItems = jsonObj.optJSONArray("faq_list")
            jsonItems?.let{
                val len = it.length()
                for(i in 0 until len){
                    // Non-object elements are skipped. questionId may be empty, but a blank faqId
                    // or desc drops the entry.
                    val item = it.optJSONObject(i)
                    if(item != null){
                        val faqId = item.optString("faq_item_id")
                        val questionId = item.optString("faq_question_id")
                        val desc = item.optString("faq_item_desc")
                        if(faqId.isBlank() || desc.isBlank()){
                           continue
                        }
                        items.add(FaqItem(faqId, questionId, desc))
                    }
                }
            }

            return create(parentId,itemCount,expandText, expandColor, collapseText, collapseColor,items)

        }
    }
}
