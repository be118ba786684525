package app.block.login;

/**
 * Block控制器父类
 */
public abstract class BaseBlock {

}
