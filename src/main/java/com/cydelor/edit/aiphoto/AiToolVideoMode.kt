/*
 * Selects whether the tool works on one image or two.
 */
package com.cydelor.edit.aiphoto

/**
 * 原单图 / 双图「同一工具」两种形态（数据与交互随模式切换）。
 */
enum class AiToolVideoMode {
    SINGLE,
    DUO
}
