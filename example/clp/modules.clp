;; Every module that SCAN's code and the example's rules name
(defmodule DATABASE) (defmodule DATABASE-CHECK) (defmodule MANIFEST) (defmodule ATTRIBUTE-INHERITANCE)
(defmodule ENUMERATION) (defmodule GENERIC-ENUMERATOR) (defmodule GENERIC-ENUMERATOR2) (defmodule GENERIC-ENUMERATOR3)
(defmodule HARD-CONSTRAINTS) (defmodule LV-SELECTION) (defmodule MASS-BUDGET) (defmodule COST-ESTIMATION)
(defmodule CAPABILITIES) (defmodule SATISFACTION) (defmodule DOWN-SELECTION) (defmodule SEARCH-HEURISTICS)
(defmodule UPGRADE-PAYLOAD) (defmodule SCHEDULER) (defmodule DEMAND) (defmodule LINKS) (defmodule STK)
(defmodule ASSETS) (defmodule COVERAGE) (defmodule PREPATHS0)
