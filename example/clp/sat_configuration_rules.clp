;; No rules: the example problem has no use for this module
