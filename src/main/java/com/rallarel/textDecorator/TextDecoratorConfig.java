package com.rallarel.textDecorator;

/** Types a field of the editor; nothing uses it yet. */
public class TextDecoratorConfig {
}
