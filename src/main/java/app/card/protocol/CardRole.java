/*
 * Card roles, of which only the user role is defined.
 */
package app.card.protocol;

/**
 * 卡片角色
 */
public enum CardRole {
    TEID_ROLE_USER
}
