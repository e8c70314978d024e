package com.fenreto.feature.support.data

import entry.SupportEntry

/**
 * Wraps a SupportEntry with its tree level and its selection state. Every SupportEntry call goes
 * to the current item, and that item can be replaced.
 */
class SupportItemWrapper(
    data: SupportEntry,
    // 支持层级
    val level: Level,
    // 当前是否被选择
    var checked: Boolean? = false
) : SupportEntry {

    enum class Level(val value: Int) {
        TOP(0), SUB(1), CHILD(99999)
    }

    // 下级列表
    val children: ArrayList<SupportItemWrapper> = arrayListOf()

    // 数据
    var item = data

    override fun id() = item.id()
    override fun name() = item.name()
    override fun title() = item.title()
    override fun description() = item.description()
    override fun icon() = item.icon()
    override fun parentId() = item.parentId()
    override fun type() = item.type()
    override fun link() = item.link()
    override fun content() = item.content()
    override fun tag() = item.tag()
    override fun status() = item.status()
    override fun extra() = item.extra()
    override fun subtitle() = item.subtitle()
    override fun category() = item.category()
    override fun code() = item.code()

    /**
     * Two wrappers are equal when their ids match, whatever items they wrap.
     */
    override fun equals(other: Any?) = if (other == null || other !is SupportItemWrapper)
        super.equals(other) else
        other.id() == id()
}
